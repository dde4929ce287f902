package com.vallanor.impay.payview;

import com.vallanor.impay.base.PlainActivity;

/**
 * Pay password screen; extra "Mode" holds the name of a Mode.
 */
public class PayPasswordSettingActivity extends PlainActivity {

	public enum Mode {
		set
	}

	@Override
	protected String screenTitle() {
		return Mode.set.toString().equals(getIntent().getStringExtra("Mode")) ? "设置支付密码" : null;
	}
}
