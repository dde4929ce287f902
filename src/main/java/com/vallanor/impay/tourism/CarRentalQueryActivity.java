package com.vallanor.impay.tourism;

import android.os.Bundle;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.ui.yjqb.R;
import com.vallanor.impay.xml.EpaymentXMLData;

/**
 * 租车: a screen that the service grid opens; it shows its title.
 */
public class CarRentalQueryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plain_screen);
        initTitle("租车");
        clickPreButton();
    }

    @Override
    protected void handleResult(EpaymentXMLData xmlData) {
    }
}
