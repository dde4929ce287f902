package com.vallanor.impay.redpacket;

import com.vallanor.impay.base.PlainActivity;
import com.vallanor.impay.ui.yjqb.R;

/**
 * 红包页面. BaseActivity hands it failed replies too.
 */
public class RedPacketWebViewActivity extends PlainActivity {

	@Override
	protected String screenTitle() {
		return getString(R.string.title_red_packet_web);
	}
}
