/*
 * Parses the device's answer to a file-size request. After the inherited deserialize fills the tag
 * map, tag 0xBF11 is decoded as ASCII text and stored unchanged. The size therefore stays a string
 * and is never parsed as a number. Without the tag, the result stays null.
 */
package com.zallalin.telephone.protocol.pos.entities.finance;

import com.zallalin.device.protocol.Field;
import com.zallalin.telephone.protocol.error.PosProtocolErrorType;
import com.zallalin.telephone.protocol.error.ProtocolException;
import com.zallalin.telephone.protocol.pos.UplinkBaseDeviceProtocolInitiative;

/**
 * entity:获取指定文件大小
 */
public class AcquireFileSizeUplink extends UplinkBaseDeviceProtocolInitiative {
	/**
	 * 返回的文件大小信息，ASCII文本【0xBF11】
	 */
	private String resultDataPackage = null;

	@Override
	public void deserialize(byte[] data) throws ProtocolException {
		try {
			super.deserialize(data);
			Field resultDataPackageField = this.fields.get(0xBF11);
			if (resultDataPackageField != null) {
				// The encoding must be set before getStringValue so that the bytes are decoded as
				// ASCII text.
				resultDataPackageField.setEncoding("ascii");
				String value = resultDataPackageField.getStringValue();
				this.setResultDataPackage(value);
			}
		} catch (final ProtocolException e) {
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
