package com.vallanor.impay.redpacket;

import android.os.Bundle;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.ui.yjqb.R;
import com.vallanor.impay.xml.EpaymentXMLData;

/**
 * 红包. BaseActivity leaves its title bar uncoloured.
 */
public class RedPacketActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plain_screen);
		initTitle(R.string.title_red_packet);
		clickPreButton();
	}

	@Override
	protected void handleResult(EpaymentXMLData result) {
	}
}
