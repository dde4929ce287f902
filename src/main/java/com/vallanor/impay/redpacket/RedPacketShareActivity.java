package com.vallanor.impay.redpacket;

import com.vallanor.impay.base.PlainActivity;
import com.vallanor.impay.ui.yjqb.R;

/**
 * 分享红包. BaseActivity leaves its title bar uncoloured.
 */
public class RedPacketShareActivity extends PlainActivity {

	@Override
	protected String screenTitle() {
		return getString(R.string.title_red_packet_share);
	}
}
