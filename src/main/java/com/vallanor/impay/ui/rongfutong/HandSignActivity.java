package com.vallanor.impay.ui.rongfutong;

import android.os.Bundle;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.ui.yjqb.R;
import com.vallanor.impay.xml.EpaymentXMLData;

/**
 * 签名. BaseActivity hands it failed replies too.
 */
public class HandSignActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plain_screen);
		initTitle(R.string.title_hand_sign);
		clickPreButton();
	}

	@Override
	protected void handleResult(EpaymentXMLData result) {
	}
}
