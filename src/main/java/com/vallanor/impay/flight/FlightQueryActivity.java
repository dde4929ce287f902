package com.vallanor.impay.flight;

import android.os.Bundle;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.ui.yjqb.R;
import com.vallanor.impay.xml.EpaymentXMLData;

/**
 * 机票预订: a screen that the service grid opens; it shows its title.
 */
public class FlightQueryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plain_screen);
        initTitle("机票预订");
        clickPreButton();
    }

    @Override
    protected void handleResult(EpaymentXMLData xmlData) {
    }
}
