/*
 * Holds one bound card, built by CreditCardListInfoResponse from one cardList item. The fields are
 * set only in the constructor and have no setters. Serializable lets the object be put in an
 * Intent or a Bundle.
 */
package com.vallanor.impay.yibao;

import java.io.Serializable;

/**
 * 易宝无卡支付中已绑定的信用卡：卡号、银行编号与名称、预留手机号和绑卡编号。
 */
public class CreditCardInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String card;
	private String bankid;
	private String bankname;
	private String mobilephone;
	private String bindid;

	public CreditCardInfo(String card, String bankid, String bankname, String mobilephone, String bindid) {
		this.card = card;
		this.bankid = bankid;
		this.bankname = bankname;
		this.mobilephone = mobilephone;
		this.bindid = bindid;
	}

	public String getCard() {
		return card;
	}

	public String getBankid() {
		return bankid;
	}

	public String getBankname() {
		return bankname;
	}

	public String getMobilephone() {
		return mobilephone;
	}

	public String getBindid() {
		return bindid;
	}
}
