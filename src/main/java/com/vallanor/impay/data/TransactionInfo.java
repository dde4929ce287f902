package com.vallanor.impay.data;

import java.io.Serializable;

import lombok.Getter;

/**
 * One record of the user's transaction list (GetJFPalDetail2); the JSON keys are the field names.
 */
@Getter
public class TransactionInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String transName;
	private String transType;
	private String transDate;
	private String transTime;
	private String transAmount;
	private String transBizAmount;
	private String fee;
	private String payTag;
	private String transAccount;
	private String account2;
}
