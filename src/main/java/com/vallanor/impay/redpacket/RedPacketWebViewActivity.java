package com.vallanor.impay.redpacket;

import android.os.Bundle;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.ui.yjqb.R;
import com.vallanor.impay.xml.EpaymentXMLData;

/**
 * 红包页面. BaseActivity hands it failed replies too.
 */
public class RedPacketWebViewActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plain_screen);
		initTitle(R.string.title_red_packet_web);
		clickPreButton();
	}

	@Override
	protected void handleResult(EpaymentXMLData result) {
	}
}
