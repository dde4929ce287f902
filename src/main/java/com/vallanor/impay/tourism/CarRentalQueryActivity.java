package com.vallanor.impay.tourism;

import com.vallanor.impay.base.PlainActivity;

/**
 * 租车: a screen that the service grid opens; it shows its title.
 */
public class CarRentalQueryActivity extends PlainActivity {

    @Override
    protected String screenTitle() {
        return "租车";
    }
}
