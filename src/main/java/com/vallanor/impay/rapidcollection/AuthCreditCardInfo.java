package com.vallanor.impay.rapidcollection;

/**
 * 已认证的信用卡 (one entry of GetPayCreditCard's jsonList; Gson fills the fields by name).
 * status: 0/1 审核中, 2 审核通过, 3 审核驳回
 */
public class AuthCreditCardInfo {
	private String bankId;
	private String cardNo;
	private String status;

	public String getBankId() {
		return bankId;
	}

	public String getCardNo() {
		return cardNo;
	}

	public String getStatus() {
		return status;
	}
}
