/*
 * Reads the device's reply to a file write, taking the total file size from tag 48944 as an ASCII
 * string. The base deserialize must fill receivedFields first. A ProtocolException is rethrown
 * with the DeserializePosMessage type.
 */
package com.zallalin.telephone.protocol.pos.entities.finance;

import com.zallalin.device.protocol.Field;
import com.zallalin.telephone.protocol.error.PosProtocolErrorType;
import com.zallalin.telephone.protocol.error.ProtocolException;
import com.zallalin.telephone.protocol.pos.UplinkBaseDeviceProtocolInitiative;

/**
 * 写文件上行
 * 
 */
public class WriteToFileUplink extends UplinkBaseDeviceProtocolInitiative {

	/**
	 * Stays null when the reply has no tag 48944.
	 */
	private String fileSize; // 文件总大小 48944

	@Override
	public void deserialize(byte[] buf) throws ProtocolException {
		try {
			super.deserialize(buf);

			Field f = receivedFields.get(48944);
			if (f != null) {
				// The encoding is set before getStringValue so the bytes are read as ASCII.
				f.setEncoding("ascii");
				setFileSize(f.getStringValue());
			}
		} catch (ProtocolException e) {
			throw new ProtocolException(
					PosProtocolErrorType.DeserializePosMessage, e.getMessage(),
					e);
		}
	}

	public String getFileSize() {
		return fileSize;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

}
