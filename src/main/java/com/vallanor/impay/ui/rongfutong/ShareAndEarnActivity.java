package com.vallanor.impay.ui.rongfutong;

import com.vallanor.impay.base.PlainActivity;

/**
 * Share and earn (account menu).
 */
public class ShareAndEarnActivity extends PlainActivity {

	@Override
	protected String screenTitle() {
		return "分享有礼";
	}
}
