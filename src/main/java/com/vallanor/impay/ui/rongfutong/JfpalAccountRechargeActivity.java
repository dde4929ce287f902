package com.vallanor.impay.ui.rongfutong;

import com.vallanor.impay.base.PlainActivity;

/**
 * 积分充值: a screen that the service grid opens; it shows its title.
 */
public class JfpalAccountRechargeActivity extends PlainActivity {

    @Override
    protected String screenTitle() {
        return "积分充值";
    }
}
