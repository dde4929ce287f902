package com.vallanor.impay.ui.rongfutong;

import com.vallanor.impay.base.PlainActivity;

/**
 * 公共缴费: a screen that the service grid opens; it shows its title.
 */
public class PublicUtilityPayActivity extends PlainActivity {

    @Override
    protected String screenTitle() {
        return "公共缴费";
    }
}
