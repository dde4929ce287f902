/*
 * Parses the read-record reply, keeping the bytes of tag 0xbf11 as a raw array rather than
 * converting them to hex text as the file-read reply does.
 */
package com.zallalin.telephone.protocol.pos.entities.finance;

import com.zallalin.device.protocol.Field;
import com.zallalin.telephone.protocol.error.PosProtocolErrorType;
import com.zallalin.telephone.protocol.error.ProtocolException;
import com.zallalin.telephone.protocol.pos.UplinkBaseDeviceProtocolInitiative;

/**
 * <p>
 * 读取记录
 * </p>
 */
public class ReadRecordUplink extends UplinkBaseDeviceProtocolInitiative {

	private byte[] resultDataPackage = null;

	public ReadRecordUplink() {
		super();
	}

	@Override
	public void deserialize(byte[] inputBuff) throws ProtocolException {
		try {
			super.deserialize(inputBuff);
			Field resultDataPackageField = receiveFields.get(0xbf11);
			if (resultDataPackageField != null) {
				// The array from getBytes is stored as returned. A missing tag leaves the previous
				// value, which is null on a fresh instance.
				setResultDataPackage(resultDataPackageField.getBytes());
			}
		} catch (ProtocolException e) {
			throw new ProtocolException(PosProtocolErrorType.DeserializePosMessage, e.getMessage(), e);
		}

	}

	public byte[] getResultDataPackage() {
		return resultDataPackage;
	}

	public void setResultDataPackage(byte[] resultDataPackage) {
		this.resultDataPackage = resultDataPackage;
	}
}
