/*
 * Builds the downlink that asks the device for the size of a named file. The constructor fixes the
 * command number and type. serialize adds the file name as an ASCII field under tag 0xBF2E, then
 * hands off to the inherited serialization. A null or empty name sends the command without that
 * field.
 */
package com.zallalin.telephone.protocol.pos.entities.finance;

import com.zallalin.device.protocol.FieldImpl;
import com.zallalin.telephone.protocol.error.PosProtocolErrorType;
import com.zallalin.telephone.protocol.error.ProtocolException;
import com.zallalin.telephone.protocol.pos.DownlinkBaseDeviceProtocolInitiative;

import org.apache.commons.lang3.StringUtils;

/**
 * entity:获取指定文件大小
 */
public class AcquireFileSizeDownlink extends DownlinkBaseDeviceProtocolInitiative {
	/**
	 * 需要查询的文件名，格式如：“IC_AID.dat”【0xBF2E】
	 */
	private String fileName;

	public AcquireFileSizeDownlink() {
		super();
		this.setCommandNumber((byte) 0x41);
		this.setCommandType((byte) 0xFF);
	}

	public String getFileName() {
		return fileName;
	}

	@Override
	public byte[] serialize() throws ProtocolException {
		try {
			// The file name is sent only when StringUtils.isEmpty returns false for it; otherwise no
			// 0xBF2E field is written.
			if (!StringUtils.isEmpty(this.fileName)) {
				FieldImpl filename = new FieldImpl(fileName);
				// The ASCII encoding is set on the field before it is stored, so a name such as
				// IC_AID.dat is encoded with that character set.
				filename.setEncoding("ascii");
				this.fields.put(0xBF2E, filename);
			}
			return super.serialize();
		} catch (final ProtocolException e) {
			// Errors are rethrown under SerializePosMessage with the original as the cause.
			throw new ProtocolException(PosProtocolErrorType.SerializePosMessage, e.getMessage(), e);
		}
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
}
