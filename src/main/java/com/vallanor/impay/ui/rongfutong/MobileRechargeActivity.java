package com.vallanor.impay.ui.rongfutong;

import com.vallanor.impay.base.PlainActivity;

/**
 * 手机充值: a screen that the service grid opens; it shows its title.
 */
public class MobileRechargeActivity extends PlainActivity {

    @Override
    protected String screenTitle() {
        return "手机充值";
    }
}
