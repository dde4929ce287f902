/*
 * Parses the 输入IMEI码 reply. Once the base class has decoded the message, deserialize() reads field
 * 0xBF11 as ASCII into resultDataPackage, which stays null when the field is missing.
 */
package com.zallalin.telephone.protocol.pos.entities.finance;

import com.zallalin.device.protocol.Field;
import com.zallalin.telephone.protocol.error.PosProtocolErrorType;
import com.zallalin.telephone.protocol.error.ProtocolException;
import com.zallalin.telephone.protocol.pos.UplinkBaseDeviceProtocolInitiative;

/**
 * 输入IMEI码
 */
public class InputIMEICodeUplink extends UplinkBaseDeviceProtocolInitiative {
	
	
	/** 结果数据包。可能是IMEI码。 */
	private String resultDataPackage = null;

	@Override
	public void deserialize(byte[] b) throws ProtocolException {
		try{
			super.deserialize(b);
			
			//字段N：结果数据包。
			Field field = this.uplinkFields.get(0xBF11);
			if (field != null) {
				// The encoding is set before getStringValue() so that the field bytes are read as
				// ASCII text.
				field.setEncoding("ascii");
				this.setResultDataPackage(field.getStringValue());
			}
			
		}catch (ProtocolException e) {
			throw new ProtocolException(PosProtocolErrorType.DeserializePosMessage, e.getMessage(), e);
		}
		
	}
	
	
	/**
	 * 获取结果数据包。可能是IMEI码。.
	 *
	 * @return the 结果数据包。可能是IMEI码。
	 */
	public String getResultDataPackage() {
		// Returns null until a reply carrying field 0xBF11 has been deserialized.
		return resultDataPackage;
	}

	/**
	 * 设置结果数据包。可能是IMEI码。.
	 *
	 * @param resultDataPackage the 结果数据包。可能是IMEI码。
	 */
	public void setResultDataPackage(String resultDataPackage) {
		this.resultDataPackage = resultDataPackage;
	}
	
}
