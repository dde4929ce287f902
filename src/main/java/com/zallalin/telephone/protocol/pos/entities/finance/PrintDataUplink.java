/*
 * Parses the reply to the print-data command by copying the single byte of field 0xBF15 into
 * printerStatus. The printer-status query reads the same field.
 */
package com.zallalin.telephone.protocol.pos.entities.finance;

import com.zallalin.device.protocol.Field;
import com.zallalin.telephone.protocol.error.PosProtocolErrorType;
import com.zallalin.telephone.protocol.error.ProtocolException;
import com.zallalin.telephone.protocol.pos.UplinkBaseDeviceProtocolInitiative;

/**
 * 打印数据。
 */
public class PrintDataUplink extends UplinkBaseDeviceProtocolInitiative {
	

	/** 打印机状态。 */
	private byte printerStatus;

	/**
	 * Gets the 打印机状态。.
	 *
	 * @return the 打印机状态。
	 */
	public byte getPrinterStatus() {
		// Returns 0 when the reply had no 0xBF15 field, because this primitive field is never
		// assigned in that case.
		return printerStatus;
	}


	/**
	 * Sets the 打印机状态。.
	 *
	 * @param printerStatus the 打印机状态。
	 */
	public void setPrinterStatus(byte printerStatus) {
		this.printerStatus = printerStatus;
	}


	@Override
	public void deserialize(byte[] b) throws ProtocolException {
		try{
			super.deserialize(b);
			
			//字段N：打印机状态。
			Field field = this.uplinkFields.get(0xBF15);
			if(field != null){
				this.setPrinterStatus(field.getByteValue());
			}	
			
			
		}catch (ProtocolException e) {
			// Base-class ProtocolExceptions are rewrapped as DeserializePosMessage, keeping the
			// same message and cause.
			throw new ProtocolException(PosProtocolErrorType.DeserializePosMessage, e.getMessage(), e);
		}
		
	}
	
}
