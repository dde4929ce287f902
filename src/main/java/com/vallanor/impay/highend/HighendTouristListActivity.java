package com.vallanor.impay.highend;

import android.os.Bundle;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.ui.yjqb.R;
import com.vallanor.impay.xml.EpaymentXMLData;

/**
 * 高端旅游: a screen that the service grid opens; it shows its title.
 */
public class HighendTouristListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plain_screen);
        initTitle("高端旅游");
        clickPreButton();
    }

    @Override
    protected void handleResult(EpaymentXMLData xmlData) {
    }
}
