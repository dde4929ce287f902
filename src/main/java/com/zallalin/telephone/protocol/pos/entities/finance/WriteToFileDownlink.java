/*
 * Builds the downlink command (number 0x43, type 0xFF) that sends one block of file data to the
 * device. The block goes together with the file name, the write offset and the total size.
 * serialize adds each set value to sendFields under its tag and then calls the base serialize. A
 * ProtocolException is rethrown with the SerializePosMessage type.
 */
package com.zallalin.telephone.protocol.pos.entities.finance;

import com.zallalin.device.protocol.Field;
import com.zallalin.device.protocol.FieldImpl;
import com.zallalin.telephone.protocol.error.PosProtocolErrorType;
import com.zallalin.telephone.protocol.error.ProtocolException;
import com.zallalin.telephone.protocol.pos.DownlinkBaseDeviceProtocolInitiative;

import org.apache.commons.lang3.StringUtils;

/**
 * 写文件下行
 * 
 */
public class WriteToFileDownlink extends DownlinkBaseDeviceProtocolInitiative {

	private String fileName; // 文件名称 自定义Tag：48942
	private String offset; // 当前位置，表明从文件的什么位置写入相应数据 自定义Tag：48943
	/**
	 * Raw bytes sent without an encoding set. Unlike the string fields, only null suppresses them.
	 */
	private byte[] sourceDataPackage;// 源数据包  自定义Tag：48912
	private String fileSize; // 文件总大小	自定义Tag：48944

	public WriteToFileDownlink() {
		super();
		// The command number and type are fixed at construction for every instance.
		this.setCommandNumber((byte) 0x43);
		this.setCommandType((byte) 0xFF);
	}

	public String getFileName() {
		return fileName;
	}

	public String getFileSize() {
		return fileSize;
	}

	public String getOffset() {
		return offset;
	}

	public byte[] getSourceDataPackage() {
		return sourceDataPackage;
	}

	@Override
	public byte[] serialize() throws ProtocolException {
		try {
			if (!StringUtils.isEmpty(fileName)) {
				Field f = new FieldImpl(fileName);
				f.setEncoding("ascii");

				sendFields.put(48942, f);
			}

			if (!StringUtils.isEmpty(offset)) {
				Field f = new FieldImpl(offset);
				f.setEncoding("ascii");

				sendFields.put(48943, f);
			}

			// Only a null check is made here, so a zero-length array is still sent under tag
			// 48912.
			if (sourceDataPackage != null) {
				Field f = new FieldImpl(sourceDataPackage);
				sendFields.put(48912, f);
			}

			if (!StringUtils.isEmpty(fileSize)) {
				Field f = new FieldImpl(fileSize);
				f.setEncoding("ascii");
				sendFields.put(48944, f);
			}
			// Runs last so the base class sees all the fields added above.
			return super.serialize();
		} catch (ProtocolException e) {
			throw new ProtocolException(
					PosProtocolErrorType.SerializePosMessage, e.getMessage(), e);
		}
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	public void setOffset(String offset) {
		this.offset = offset;
	}

	public void setSourceDataPackage(byte[] sourceDataPackage) {
		this.sourceDataPackage = sourceDataPackage;
	}

}
