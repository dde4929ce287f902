package com.vallanor.impay.rate;

import com.vallanor.impay.base.PlainActivity;

/**
 * 汇率查询: a screen that the service grid opens; it shows its title.
 */
public class QueryExchangeRateActivity extends PlainActivity {

    @Override
    protected String screenTitle() {
        return "汇率查询";
    }
}
