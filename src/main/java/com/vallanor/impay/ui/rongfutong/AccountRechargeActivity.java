package com.vallanor.impay.ui.rongfutong;

import com.vallanor.impay.base.PlainActivity;

/**
 * 账户充值: a screen that the service grid opens; it shows its title.
 */
public class AccountRechargeActivity extends PlainActivity {

    @Override
    protected String screenTitle() {
        return "账户充值";
    }
}
