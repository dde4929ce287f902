package com.vallanor.impay.redpacket;

import com.vallanor.impay.base.PlainActivity;
import com.vallanor.impay.ui.yjqb.R;

/**
 * 红包. BaseActivity leaves its title bar uncoloured.
 */
public class RedPacketActivity extends PlainActivity {

	@Override
	protected String screenTitle() {
		return getString(R.string.title_red_packet);
	}
}
