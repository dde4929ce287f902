/*
 * Parses the device's reply to the APDU pass-through exchange. The inherited deserialize runs
 * first and fills the tag map. Tag 0xBF11 is then read and stored as hex text without separators.
 * When the tag is absent, the result stays null.
 */
package com.zallalin.telephone.protocol.pos.entities.finance;

import com.zallalin.device.protocol.Field;
import com.zallalin.sdk.Converter;
import com.zallalin.telephone.protocol.error.PosProtocolErrorType;
import com.zallalin.telephone.protocol.error.ProtocolException;
import com.zallalin.telephone.protocol.pos.UplinkBaseDeviceProtocolInitiative;

/**
 * entity:APDU指令交互引擎--透传
 */
public class APDUInstructMutualUplink extends UplinkBaseDeviceProtocolInitiative {
	/**
	 * 【0xBF11】
	 */
	private String resultDataPackage = null;

	@Override
	public void deserialize(byte[] data) throws ProtocolException {
		try {
			super.deserialize(data);
			// This lookup reads this.fields only after the base parse above has run on the same
			// data.
			Field resultDataPackageField = this.fields.get(0xBF11);
			if (resultDataPackageField != null) {
				String value = Converter.bytesToHexStringNoSpace(resultDataPackageField.getBytes());
				this.setResultDataPackage(value);
			}
		} catch (final ProtocolException e) {
			// A failed base parse is rethrown under the DeserializePosMessage error type, with the
			// original exception as the cause.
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
