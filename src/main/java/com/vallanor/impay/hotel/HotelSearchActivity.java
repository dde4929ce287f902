package com.vallanor.impay.hotel;

import com.vallanor.impay.base.PlainActivity;

/**
 * 酒店预订: a screen that the service grid opens; it shows its title.
 */
public class HotelSearchActivity extends PlainActivity {

    @Override
    protected String screenTitle() {
        return "酒店预订";
    }
}
