package com.vallanor.impay.ui.rongfutong;

/**
 * 信用卡还款: the amount step of a repayment to the credit card in extra "creditcard".
 */
public class CreditCardRepayActivity extends CommonPayAmountActivity {

    public CreditCardRepayActivity() {
        super("信用卡还款");
    }
}
