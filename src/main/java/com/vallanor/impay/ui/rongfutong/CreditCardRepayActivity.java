package com.vallanor.impay.ui.rongfutong;

import android.os.Bundle;
import android.widget.TextView;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.data.CreditCardInfo;
import com.vallanor.impay.ui.yjqb.R;
import com.vallanor.impay.xml.EpaymentXMLData;

/**
 * Shows the credit card to repay in extra "creditcard".
 */
public class CreditCardRepayActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_given);
        initTitle(R.string.title_credit_card_bind);
        clickPreButton();
        CreditCardInfo card = (CreditCardInfo) getIntent().getSerializableExtra("creditcard");
        ((TextView) findViewById(R.id.tv_content)).setText(card.getRealName() + "\n" + card.getCardId());
    }

    @Override
    protected void handleResult(EpaymentXMLData xmlData) {
    }
}
