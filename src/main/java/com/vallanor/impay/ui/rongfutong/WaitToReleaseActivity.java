package com.vallanor.impay.ui.rongfutong;

import com.vallanor.impay.base.PlainActivity;

/**
 * A service that is not released yet; the title comes from extra "title".
 */
public class WaitToReleaseActivity extends PlainActivity {

	@Override
	protected String screenTitle() {
		return getIntent().getStringExtra("title");
	}
}
