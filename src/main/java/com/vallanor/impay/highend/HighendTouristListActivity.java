package com.vallanor.impay.highend;

import com.vallanor.impay.base.PlainActivity;

/**
 * 高端旅游: a screen that the service grid opens; it shows its title.
 */
public class HighendTouristListActivity extends PlainActivity {

    @Override
    protected String screenTitle() {
        return "高端旅游";
    }
}
