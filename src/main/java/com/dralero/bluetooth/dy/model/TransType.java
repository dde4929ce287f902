package com.dralero.bluetooth.dy.model;

/**
 * 刷卡交易类型
 * 
 * 
 */
public enum TransType {
	/**
	 * Ordinal 0 is Payment and 1 is Inquiry. Reordering the constants changes ordinal().
	 */
	TransType_Payment,// 消费
	TransType_Inquiry, // 查余额
}
