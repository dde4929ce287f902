package com.vallanor.impay.rate;

import android.os.Bundle;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.ui.yjqb.R;
import com.vallanor.impay.xml.EpaymentXMLData;

/**
 * 汇率查询: a screen that the service grid opens; it shows its title.
 */
public class QueryExchangeRateActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plain_screen);
        initTitle("汇率查询");
        clickPreButton();
    }

    @Override
    protected void handleResult(EpaymentXMLData xmlData) {
    }
}
