package com.vallanor.impay.laterpay;

import com.vallanor.impay.base.PlainActivity;

/**
 * Guide to the common functions (security centre); the title comes from extra "title".
 */
public class GuideCommonFunctionsActivity extends PlainActivity {

	@Override
	protected String screenTitle() {
		return getIntent().getStringExtra("title");
	}
}
