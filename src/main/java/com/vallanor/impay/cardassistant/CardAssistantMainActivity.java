package com.vallanor.impay.cardassistant;

import android.os.Bundle;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.ui.yjqb.R;
import com.vallanor.impay.xml.EpaymentXMLData;

/**
 * 信用卡助手: a screen that the service grid opens; it shows its title.
 */
public class CardAssistantMainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plain_screen);
        initTitle("信用卡助手");
        clickPreButton();
    }

    @Override
    protected void handleResult(EpaymentXMLData xmlData) {
    }
}
