package com.vallanor.impay.ui.rongfutong;

import android.os.Bundle;
import android.view.View;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.ui.yjqb.R;
import com.vallanor.impay.xml.EpaymentXMLData;

/**
 * More (account menu). Its quit button returns 128, on which the account screen closes too.
 */
public class MoreActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more);
		initTitle("更多");
		clickPreButton();
		findViewById(R.id.btn_quit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(128);
				finish();
			}
		});
	}

	@Override
	protected void handleResult(EpaymentXMLData xmlData) {
	}
}
