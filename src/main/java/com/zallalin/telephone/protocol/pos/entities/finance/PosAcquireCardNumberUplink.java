/*
 * Parses the 采集卡号 reply. After the base class decodes the message, deserialize() reads field
 * 0xBF14 as ASCII text into cardNumber.
 */
package com.zallalin.telephone.protocol.pos.entities.finance;

import com.zallalin.device.protocol.Field;
import com.zallalin.telephone.protocol.error.PosProtocolErrorType;
import com.zallalin.telephone.protocol.error.ProtocolException;
import com.zallalin.telephone.protocol.pos.UplinkBaseDeviceProtocolInitiative;

/**
 * 采集卡号返回结果数据包。
 */
public class PosAcquireCardNumberUplink extends UplinkBaseDeviceProtocolInitiative {
	

	/** 保存卡号。 */
	private String cardNumber = null;

	/**
	 * 获取卡号。
	 * 
	 * 返回非空的字符串。
	 * 
	 * @return the 卡号。
	 */
	public String getCardNumber() {
		// Turns a missing card number into "" so callers need no null check. As a result, an
		// absent 0xBF14 field and an empty card number look the same to callers.
		return cardNumber == null ? "" : cardNumber;
	}
	
	/**
	 * 设置卡号。
	 * 
	 * @param cardNumber 卡号。
	 */
	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}


	@Override
	public void deserialize(byte[] b) throws ProtocolException {
		try {
			super.deserialize(b);
			
			// 字段N：采集卡号结果数据包。
			Field field = this.uplinkFields.get(0xBF14);
			if (field != null) {
				// ASCII is set before getStringValue() so the card number is decoded as
				// single-byte text.
				field.setEncoding("ascii");
				this.setCardNumber(field.getStringValue());
			}
			
			
		}catch (ProtocolException e) {
			throw new ProtocolException(PosProtocolErrorType.DeserializePosMessage, e.getMessage(), e);
		}
	}
	
}
