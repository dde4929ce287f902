package com.vallanor.impay.ui.rongfutong;

import com.vallanor.impay.base.PlainActivity;

/**
 * 个人付款: a screen that the service grid opens; it shows its title.
 */
public class ImToPayActivity extends PlainActivity {

    @Override
    protected String screenTitle() {
        return "个人付款";
    }
}
