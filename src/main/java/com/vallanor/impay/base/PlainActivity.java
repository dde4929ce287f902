package com.vallanor.impay.base;

import android.os.Bundle;

import com.vallanor.impay.ui.yjqb.R;
import com.vallanor.impay.xml.EpaymentXMLData;

/**
 * A screen that only opens with the title bar and shows its title; its back button closes it.
 */
public abstract class PlainActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plain_screen);
		initTitle(screenTitle());
		clickPreButton();
	}

	/** The text of the title bar. */
	protected abstract String screenTitle();

	@Override
	protected void handleResult(EpaymentXMLData xmlData) {
	}
}
