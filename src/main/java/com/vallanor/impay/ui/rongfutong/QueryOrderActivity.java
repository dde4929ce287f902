package com.vallanor.impay.ui.rongfutong;

import com.vallanor.impay.base.PlainActivity;

/**
 * 订单支付: a screen that the service grid opens; it shows its title.
 */
public class QueryOrderActivity extends PlainActivity {

    @Override
    protected String screenTitle() {
        return "订单支付";
    }
}
