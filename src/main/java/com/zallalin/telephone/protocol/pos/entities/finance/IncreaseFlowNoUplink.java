/*
 * Parses the reply to the 增加流水号 command. After the base class has decoded the raw bytes,
 * deserialize() reads field 0xAF06 as ASCII digits into serialNumber, which stays -1 when that
 * field is absent.
 */
package com.zallalin.telephone.protocol.pos.entities.finance;

import com.zallalin.device.protocol.Field;
import com.zallalin.telephone.protocol.error.PosProtocolErrorType;
import com.zallalin.telephone.protocol.error.ProtocolException;
import com.zallalin.telephone.protocol.pos.UplinkBaseDeviceProtocolInitiative;

/**
 * 增加流水号
 */
public class IncreaseFlowNoUplink extends UplinkBaseDeviceProtocolInitiative {
	
	
	/** The 流水号。 */
	private int serialNumber = -1;


	
	/**
	 * 获取流水号。
	 *
	 * @return the 流水号。
	 */
	public int getSerialNumber() {
		return serialNumber;
	}

	/**
	 * Sets the 流水号。.
	 *
	 * @param serialNumber the 流水号。
	 */
	public void setSerialNumber(int serialNumber) {
		this.serialNumber = serialNumber;
	}

	@Override
	public void deserialize(byte[] b) throws ProtocolException {
		try{
			super.deserialize(b);
			
			//字段N：流水号。字符。
			Field field = this.uplinkFields.get(0xAF06);
			if(field != null){
				field.setEncoding("ascii");
				// Integer.parseInt takes the ASCII text exactly as it arrives, so "000123" gives
				// 123. Spaces or other non-digits throw NumberFormatException, which passes
				// straight through because the catch below only handles ProtocolException.
				this.setSerialNumber(Integer.parseInt(field.getStringValue()));
			}
			
			
		}catch (ProtocolException e) {
			throw new ProtocolException(PosProtocolErrorType.DeserializePosMessage, e.getMessage(), e);
		}
		
	}
	
}
