package com.vallanor.impay.ui.rongfutong;

import com.vallanor.impay.base.PlainActivity;
import com.vallanor.impay.ui.yjqb.R;

/**
 * 重置密码. BaseActivity hands it failed replies too.
 */
public class ResetPasswordActivity extends PlainActivity {

	@Override
	protected String screenTitle() {
		return getString(R.string.title_reset_password);
	}
}
