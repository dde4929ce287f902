package com.vallanor.impay.ui.rongfutong;

/**
 * 转账: the amount step of a transfer to the payee's card in extra "bank".
 */
public class TransferAmountActivity extends CommonPayAmountActivity {

    public TransferAmountActivity() {
        super("转账");
    }
}
