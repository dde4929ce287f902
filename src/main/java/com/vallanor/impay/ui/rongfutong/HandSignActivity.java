package com.vallanor.impay.ui.rongfutong;

import com.vallanor.impay.base.PlainActivity;
import com.vallanor.impay.ui.yjqb.R;

/**
 * 签名. BaseActivity hands it failed replies too.
 */
public class HandSignActivity extends PlainActivity {

	@Override
	protected String screenTitle() {
		return getString(R.string.title_hand_sign);
	}
}
