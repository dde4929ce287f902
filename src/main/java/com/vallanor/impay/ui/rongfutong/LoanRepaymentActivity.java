package com.vallanor.impay.ui.rongfutong;

/**
 * 个人还贷: the amount step of a loan repayment to the card in extra "bank".
 */
public class LoanRepaymentActivity extends CommonPayAmountActivity {

    public LoanRepaymentActivity() {
        super("个人还贷");
    }
}
