/*
 * Parses the 输入金额 reply. deserialize() reads field 0xBF1B as ASCII text into a BigDecimal kept in
 * minor units. getAmount() then shifts that value two places left, so the stored and returned
 * values differ by a factor of 100.
 */
package com.zallalin.telephone.protocol.pos.entities.finance;

import com.zallalin.device.protocol.Field;
import com.zallalin.telephone.protocol.error.PosProtocolErrorType;
import com.zallalin.telephone.protocol.error.ProtocolException;
import com.zallalin.telephone.protocol.pos.UplinkBaseDeviceProtocolInitiative;

import java.math.BigDecimal;

/**
 * 输入金额
 */
public class InputAmountUplink extends UplinkBaseDeviceProtocolInitiative {

	/** 是个应该是两位小数点的按以分做为单位的数字 */
	private BigDecimal amount;
	
	
	/**
	 * Instantiates a new input amount uplink.
	 */
	public InputAmountUplink() {
		
	}
	

	/**
	 * Gets the 是个应该是两位小数点的按以分做为单位的数字.
	 *
	 * @return the 是个应该是两位小数点的按以分做为单位的数字
	 */
	public BigDecimal getAmount() {
		// A stored 1234 is returned as 12.34, and a stored 5 as 0.05. setAmount keeps its argument
		// unscaled, so setAmount(x) followed by getAmount() returns x/100.
		return amount == null ? null : new BigDecimal(this.amount.movePointLeft(2).toPlainString());
	}


	/**
	 * Sets the 是个应该是两位小数点的按以分做为单位的数字.
	 *
	 * @param amount the 是个应该是两位小数点的按以分做为单位的数字
	 */
	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}


	@Override
	public void deserialize(byte[] b) throws ProtocolException {
		try{
			super.deserialize(b);
			
			//字段N：交易金额。字符类型。
			Field field = this.uplinkFields.get(0xBF1B);
			if(field != null){
				field.setEncoding("ascii");
				// trim() removes padding spaces. Text that is still not a number makes the
				// BigDecimal constructor throw NumberFormatException, and that exception is not
				// wrapped.
				this.setAmount(new BigDecimal(field.getStringValue().trim()));
			}	
		}catch (ProtocolException e) {
			throw new ProtocolException(PosProtocolErrorType.DeserializePosMessage, e.getMessage(), e);
		}
		
	}
	
}
