package com.vallanor.impay.ui.rongfutong;

import com.vallanor.impay.base.PlainActivity;

/**
 * Change the login password (account menu).
 */
public class PasswordSettingActivity extends PlainActivity {

	@Override
	protected String screenTitle() {
		return "修改密码";
	}
}
