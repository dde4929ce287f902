package com.vallanor.impay.payview;

import android.os.Bundle;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.ui.yjqb.R;
import com.vallanor.impay.xml.EpaymentXMLData;

/**
 * Pay password screen; extra "Mode" holds the name of a Mode.
 */
public class PayPasswordSettingActivity extends BaseActivity {

	public enum Mode {
		set
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plain_screen);
		if (Mode.set.toString().equals(getIntent().getStringExtra("Mode"))) {
			initTitle("设置支付密码");
		}
		clickPreButton();
	}

	@Override
	protected void handleResult(EpaymentXMLData xmlData) {
	}
}
