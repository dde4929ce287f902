package com.vallanor.impay.train;

import com.vallanor.impay.base.PlainActivity;

/**
 * 火车票: a screen that the service grid opens; it shows its title.
 */
public class TrainQueryActivity extends PlainActivity {

    @Override
    protected String screenTitle() {
        return "火车票";
    }
}
