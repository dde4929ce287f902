/*
 * Parses the 查询打印机状态 reply by copying the single byte of field 0xBF15 into printerStatus after the
 * base class has decoded the message.
 */
package com.zallalin.telephone.protocol.pos.entities.finance;

import com.zallalin.device.protocol.Field;
import com.zallalin.telephone.protocol.error.PosProtocolErrorType;
import com.zallalin.telephone.protocol.error.ProtocolException;
import com.zallalin.telephone.protocol.pos.UplinkBaseDeviceProtocolInitiative;

/**
 * 查询打印机状态
 */
public class InquiryPrinterStatusUplink extends UplinkBaseDeviceProtocolInitiative {
	

	/** 打印机状态。 */
	private byte printerStatus;

	/**
	 * printerStatus is a primitive that defaults to 0, so a reply without field 0xBF15 reads the
	 * same as a status byte of 0.
	 */
	public byte getPrinterStatus() {
		return printerStatus;
	}


	public void setPrinterStatus(byte printerStatus) {
		this.printerStatus = printerStatus;
	}


	@Override
	public void deserialize(byte[] b) throws ProtocolException {
		try{
			super.deserialize(b);
			
			Field field = this.uplinkFields.get(0xBF15);
			if(field != null){
				this.setPrinterStatus(field.getByteValue());
			}	
			
		}catch (ProtocolException e) {
			throw new ProtocolException(PosProtocolErrorType.DeserializePosMessage, e.getMessage(), e);
		}
		
	}
	
}
