/*
 * Parses the read-file reply. After the base class fills receiveFields, the bytes under tag 0xbf11
 * are turned into a string with Converter.bytesToHexString and kept as the result package. If the
 * tag is absent, the previous value (initially null) remains.
 */
package com.zallalin.telephone.protocol.pos.entities.finance;

import com.zallalin.device.protocol.Field;
import com.zallalin.sdk.Converter;
import com.zallalin.telephone.protocol.error.PosProtocolErrorType;
import com.zallalin.telephone.protocol.error.ProtocolException;
import com.zallalin.telephone.protocol.pos.UplinkBaseDeviceProtocolInitiative;

/**
 * <p>
 * 读取文件
 * </p>
 */
public class ReadFileUplink extends UplinkBaseDeviceProtocolInitiative {

	private String resultDataPackage = null;

	public ReadFileUplink() {
		super();
	}

	@Override
	public void deserialize(byte[] inputBuff) throws ProtocolException {
		try {
			super.deserialize(inputBuff);
			Field resultDataPackageField = receiveFields.get(0xbf11);
			if (resultDataPackageField != null) {
				// This uses bytesToHexString rather than the bytesToHexStringNoSpace used by the
				// other uplinks, so the text format follows that method.
				setResultDataPackage(Converter.bytesToHexString(resultDataPackageField.getBytes()));
			}
		} catch (ProtocolException e) {
			throw new ProtocolException(PosProtocolErrorType.DeserializePosMessage, e.getMessage(), e);
		}

	}

	public String getResultDataPackage() {
		return resultDataPackage;
	}

	public void setResultDataPackage(String resultDataPackage) {
		this.resultDataPackage = resultDataPackage;
	}
}
