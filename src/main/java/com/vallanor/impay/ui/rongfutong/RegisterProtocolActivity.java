package com.vallanor.impay.ui.rongfutong;

import android.os.Bundle;
import android.widget.TextView;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.ui.yjqb.R;
import com.vallanor.impay.xml.EpaymentXMLData;

/**
 * A protocol: its title is the string resource id of the int extra "title", its text the extra
 * "notice".
 */
public class RegisterProtocolActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice);
		initTitle(getIntent().getIntExtra("title", 0));
		clickPreButton();
		((TextView) findViewById(R.id.tv_notice)).setText(getIntent().getStringExtra("notice"));
	}

	@Override
	protected void handleResult(EpaymentXMLData result) {
	}
}
