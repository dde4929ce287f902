package com.vallanor.impay.ui.rongfutong;

import com.vallanor.impay.base.PlainActivity;

/**
 * 支付宝订单: a screen that the service grid opens; it shows its title.
 */
public class AlipayQueryOrderActivity extends PlainActivity {

    @Override
    protected String screenTitle() {
        return "支付宝订单";
    }
}
