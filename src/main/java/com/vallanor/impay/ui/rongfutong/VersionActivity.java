/*
 * The About us screen, titled 关于我们 through PlainActivity.
 */
package com.vallanor.impay.ui.rongfutong;

import com.vallanor.impay.base.PlainActivity;

/**
 * About us (account menu).
 */
public class VersionActivity extends PlainActivity {

	@Override
	protected String screenTitle() {
		return "关于我们";
	}
}
