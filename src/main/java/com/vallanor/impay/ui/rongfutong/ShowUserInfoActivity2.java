package com.vallanor.impay.ui.rongfutong;

import com.vallanor.impay.base.PlainActivity;

/**
 * The identity of a user whose real name is already verified.
 */
public class ShowUserInfoActivity2 extends PlainActivity {

	@Override
	protected String screenTitle() {
		return "实名认证";
	}
}
