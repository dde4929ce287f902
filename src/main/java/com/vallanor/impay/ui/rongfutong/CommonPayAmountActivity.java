/*
 * Collects an amount for a payment to a card and turns payInfo into an order for
 * CommonPayMethodActivity. onCreate takes the card from "creditcard" first and otherwise from
 * "bank", shows the holder details and keeps the number in cardNo. The OK button runs order, which
 * validates the text and then fills payInfo. onActivityResult closes this screen only when the pay
 * screen reports 128. Subclasses supply nothing but the service name.
 */
package com.vallanor.impay.ui.rongfutong;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.data.BankInfo;
import com.vallanor.impay.data.CreditCardInfo;
import com.vallanor.impay.encoder.MoneyEncoder;
import com.vallanor.impay.ui.yjqb.R;
import com.vallanor.impay.xml.EpaymentXMLData;

import java.text.MessageFormat;

/**
 * The amount step of a repayment or transfer to the card in extra "creditcard" (CreditCardInfo) or
 * "bank" (BankInfo). The amount is checked as HelpFarmersTransferActivity checks it, then payInfo
 * becomes the order (SubmitOrder, the service as productType, the card number as orderDesc) and
 * goes to CommonPayMethodActivity; its 128 is passed up, so that the card screens behind close.
 */
public abstract class CommonPayAmountActivity extends BaseActivity {

    /** The title of the screen and the productType of its orders. */
    private final String service;
    /**
     * Set once in onCreate from whichever extra was used; order sends it as orderDesc.
     */
    private String cardNo;
    private EditText etAmount;

    protected CommonPayAmountActivity(String service) {
        this.service = service;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_pay_amount);
        initTitle(service);
        clickPreButton();
        initNetwork();
        CreditCardInfo card = (CreditCardInfo) getIntent().getSerializableExtra("creditcard");
        BankInfo bank = (BankInfo) getIntent().getSerializableExtra("bank");
        String shown;
        // When both extras are present, "creditcard" wins. The bank form shows extra lines for the
        // bank name and the branch name.
        if (card != null) {
            cardNo = card.getCardId();
            shown = card.getRealName() + "\n" + cardNo;
        } else {
            cardNo = bank.getAccountNo();
            shown = bank.getRealName() + "\n" + bank.getBankName() + "\n" + bank.getBankDistributionName() + "\n" + cardNo;
        }
        ((TextView) findViewById(R.id.tv_content)).setText(shown);
        etAmount = (EditText) findViewById(R.id.etAmount);
        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                order(etAmount.getText().toString());
            }
        });
    }

    private void order(String amount) {
        // The checks run in this order: empty, leading dot, over the limit. For example, "250000"
        // gives 250000 - 200000 = 50000 > 0 and shows the limit toast, while "200000" gives 0 and
        // passes.
        if (amount.length() == 0) {
            showToastInfo(this, MessageFormat.format(getResources().getString(R.string.hint_sth_is_null),
                    getResources().getString(R.string.hint_transfer_amount)), Toast.LENGTH_SHORT);
        } else if (amount.startsWith(".")) {
            showToastInfo(this, getResources().getString(R.string.hint_btc_ok_amount), Toast.LENGTH_SHORT);
        } else if (Double.parseDouble(amount) - 200000 > 0) {
            showToastInfo(this, getResources().getString(R.string.pay_amount_limit_over), Toast.LENGTH_SHORT);
        } else {
            payInfo.setDoAction("SubmitOrder");
            payInfo.setProductType(service);
            // The amount is kept in MoneyEncoder's display format here; CommonPayMethodActivity
            // converts it to fen before the card pay.
            payInfo.setTransactAmount(MoneyEncoder.EncodeFormat(amount));
            payInfo.setMerchantId("0007000004");
            payInfo.setProductId("0000000000");
            payInfo.setOrderDesc(cardNo);

            Intent it = new Intent(this, CommonPayMethodActivity.class);
            it.putExtra("payInfo", payInfo);
            // Request code 0 is never checked; onActivityResult reacts to resultCode alone.
            startActivityForResult(it, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result leaves this screen open, so the user can change the amount and order
        // again.
        if (resultCode == 128) {
            setResult(128);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void handleResult(EpaymentXMLData xmlData) {
    }
}
