package com.vallanor.impay.data;

import java.io.Serializable;

/**
 * A credit card to repay, handed on under the extra "creditcard".
 */
public class CreditCardInfo implements Serializable {

    private String cardId;
    private String realName;

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }
}
