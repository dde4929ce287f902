package com.vallanor.impay.ui.rongfutong;

import com.vallanor.impay.base.PlainActivity;

/**
 * Follow us on WeChat (account menu).
 */
public class AttentionActivity extends PlainActivity {

	@Override
	protected String screenTitle() {
		return "关注微信";
	}
}
