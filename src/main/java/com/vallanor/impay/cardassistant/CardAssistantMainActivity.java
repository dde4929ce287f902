package com.vallanor.impay.cardassistant;

import com.vallanor.impay.base.PlainActivity;

/**
 * 信用卡助手: a screen that the service grid opens; it shows its title.
 */
public class CardAssistantMainActivity extends PlainActivity {

    @Override
    protected String screenTitle() {
        return "信用卡助手";
    }
}
