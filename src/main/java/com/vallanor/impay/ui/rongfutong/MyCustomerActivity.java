package com.vallanor.impay.ui.rongfutong;

import com.vallanor.impay.base.PlainActivity;

/**
 * My customer service (account menu).
 */
public class MyCustomerActivity extends PlainActivity {

	@Override
	protected String screenTitle() {
		return "我的客服";
	}
}
