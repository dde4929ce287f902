package com.vallanor.impay.ui.rongfutong;

import android.os.Bundle;
import android.widget.TextView;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.data.BankInfo;
import com.vallanor.impay.ui.yjqb.R;
import com.vallanor.impay.xml.EpaymentXMLData;

/**
 * Shows the payee's card in extra "bank".
 */
public class TransferAmountActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_given);
        initTitle("转账");
        clickPreButton();
        BankInfo bank = (BankInfo) getIntent().getSerializableExtra("bank");
        ((TextView) findViewById(R.id.tv_content)).setText(bank.getRealName() + "\n" + bank.getBankName()
                + "\n" + bank.getBankDistributionName() + "\n" + bank.getAccountNo());
    }

    @Override
    protected void handleResult(EpaymentXMLData xmlData) {
    }
}
