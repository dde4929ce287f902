/*
 * Displays the string from extra "notice" under the notice title; it sends no request, so
 * handleResult is empty.
 */
package com.vallanor.impay.ui.rongfutong;

import android.os.Bundle;
import android.widget.TextView;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.ui.yjqb.R;
import com.vallanor.impay.xml.EpaymentXMLData;

/**
 * Shows the notice text of the extra "notice" (BaseActivity.initNotice's button).
 */
public class NoticeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice);
		initTitle(R.string.title_notice);
		clickPreButton();
		((TextView) findViewById(R.id.tv_notice)).setText(getIntent().getStringExtra("notice"));
	}

	@Override
	protected void handleResult(EpaymentXMLData result) {
	}
}
