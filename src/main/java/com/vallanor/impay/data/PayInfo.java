/*
 * Mutable request bean. Every string starts as "" rather than null, so callers can test with
 * equals or isEmpty without a null check, and param starts as an empty list. getParam hands out
 * the list itself, so adding to it changes this request, while setParam replaces it. realAmt and
 * payTool have getters but no setters, so nothing here changes them from "".
 */
package com.vallanor.impay.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * One request to the payment server: the action, the order fields and the key/value params that
 * the screen added. Passed between screens as the extra "payInfo".
 */
public class PayInfo implements Serializable {
	/**
	 * A fixed id keeps payInfo extras readable across builds that add or drop fields, as long as
	 * the field types stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * BlueSwiperActivity branches on this: BankCardNum only reads a card number, JFPalCardPay
	 * pays, and anything else runs as a query.
	 */
	private String doAction = "";
	private String cardType = "";
	private String cardIdx = "";
	private String cardNum = "";
	private String merchantId = "";
	private String productId = "";
	private String productType = "";
	private String orderId = "";
	private String orderDesc = "";
	/**
	 * Kept as text; BlueSwiperActivity passes it through MoneyEncoder.decodeFormat and CleanFormat
	 * before the reader gets it.
	 */
	private String transactAmount = "";
	private String realAmt = "";
	private String comment = "";
	private String phoneNum = "";
	private String pwd = "";
	private String payTool = "";
	private String sysType = "";
	private String IMEI = "";
	private String IPAddress = "";
	/**
	 * The maps hold Object values, and each value must itself be Serializable, or writing the
	 * payInfo extra fails with NotSerializableException.
	 */
	private ArrayList<HashMap<String, Object>> param = new ArrayList<HashMap<String, Object>>();

	public String getDoAction() {
		return doAction;
	}

	public void setDoAction(String doAction) {
		this.doAction = doAction;
	}

	public String getCardType() {
		return cardType;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public String getCardIdx() {
		return cardIdx;
	}

	public void setCardIdx(String cardIdx) {
		this.cardIdx = cardIdx;
	}

	public String getCardNum() {
		return cardNum;
	}

	public void setCardNum(String cardNum) {
		this.cardNum = cardNum;
	}

	public String getMerchantId() {
		return merchantId;
	}

	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductType() {
		return productType;
	}

	public void setProductType(String productType) {
		this.productType = productType;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getOrderDesc() {
		return orderDesc;
	}

	public void setOrderDesc(String orderDesc) {
		this.orderDesc = orderDesc;
	}

	public String getTransactAmount() {
		return transactAmount;
	}

	public void setTransactAmount(String transactAmount) {
		this.transactAmount = transactAmount;
	}

	public String getRealAmt() {
		return realAmt;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getPayTool() {
		return payTool;
	}

	public String getSysType() {
		return sysType;
	}

	public void setSysType(String sysType) {
		this.sysType = sysType;
	}

	public String getIMEI() {
		return IMEI;
	}

	public void setIMEI(String iMEI) {
		IMEI = iMEI;
	}

	public String getIPAddress() {
		return IPAddress;
	}

	public void setIPAddress(String iPAddress) {
		IPAddress = iPAddress;
	}

	public ArrayList<HashMap<String, Object>> getParam() {
		return param;
	}

	public void setParam(ArrayList<HashMap<String, Object>> param) {
		this.param = param;
	}
}
