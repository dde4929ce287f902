package com.vallanor.impay.flight;

import com.vallanor.impay.base.PlainActivity;

/**
 * 机票预订: a screen that the service grid opens; it shows its title.
 */
public class FlightQueryActivity extends PlainActivity {

    @Override
    protected String screenTitle() {
        return "机票预订";
    }
}
