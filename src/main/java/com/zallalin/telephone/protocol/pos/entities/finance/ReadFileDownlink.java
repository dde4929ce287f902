/*
 * Builds the read-file request, command 0x42 with type 0xFF, naming a file, an offset and a size.
 * serialize adds only the values that have been set, each as an ASCII-encoded field, then
 * delegates to the base encoder.
 */
package com.zallalin.telephone.protocol.pos.entities.finance;

import com.zallalin.device.protocol.FieldImpl;
import com.zallalin.telephone.protocol.error.PosProtocolErrorType;
import com.zallalin.telephone.protocol.error.ProtocolException;
import com.zallalin.telephone.protocol.pos.DownlinkBaseDeviceProtocolInitiative;

import org.apache.commons.lang3.StringUtils;

/**
 * <p>
 * 读取文件
 * </p>
 */
public class ReadFileDownlink extends DownlinkBaseDeviceProtocolInitiative {

	private String fileName;
	/**
	 * -1 marks the size as unset, so a size of -1 can never be sent.
	 */
	private int fileSize = -1;
	private String offset;

	public ReadFileDownlink() {
		super();
		setCommandNumber((byte) 0x42);
		setCommandType((byte) 0xFF);
	}

	public String getFileName() {
		return fileName;
	}

	public int getFileSize() {
		return fileSize;
	}

	public String getOffset() {
		return offset;
	}

	/**
	 * Tags used are 0xBF30 for the size, 0xbf2e for the name and 0xbf2f for the offset. A
	 * ProtocolException is rethrown as SerializePosMessage.
	 */
	@Override
	public byte[] serialize() throws ProtocolException {
		try {
			if (this.fileSize != -1) {
				// The int size is wrapped in a FieldImpl and given ASCII encoding, like the two
				// string fields.
				FieldImpl fileSizeField = new FieldImpl(fileSize);
				fileSizeField.setEncoding("ascii");
				sendFields.put(0xBF30, fileSizeField);
			}
			// StringUtils.isEmpty is true for both null and "", so an empty name or offset is left
			// out rather than sent as a zero-length field.
			if (!StringUtils.isEmpty(this.fileName)) {
				FieldImpl fileNameField = new FieldImpl(fileName);
				fileNameField.setEncoding("ascii");
				sendFields.put(0xbf2e, fileNameField);
			}
			if (!StringUtils.isEmpty(this.offset)) {
				FieldImpl offsetField = new FieldImpl(offset);
				offsetField.setEncoding("ascii");
				sendFields.put(0xbf2f, offsetField);
			}
			return super.serialize();
		} catch (ProtocolException e) {
			throw new ProtocolException(PosProtocolErrorType.SerializePosMessage, e.getMessage(), e);
		}
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}

	public void setOffset(String offset) {
		this.offset = offset;
	}
}
