package com.vallanor.impay.ui.rongfutong;

import com.vallanor.impay.base.PlainActivity;

/**
 * 彩票: a screen that the service grid opens; it shows its title.
 */
public class LotteryTicketActivity extends PlainActivity {

    @Override
    protected String screenTitle() {
        return "彩票";
    }
}
