/*
 * Builds the command 0x45 file downlink. serialize puts the file name under tag 0xBF2E and the
 * file type's value() under tag 0xBF31, both with the ASCII encoding setting. It then lets the
 * base class frame sendFields. A name that StringUtils.isEmpty rejects, or a null type, is left
 * out of the message.
 */
package com.zallalin.telephone.protocol.pos.entities.finance;

import com.zallalin.device.protocol.FieldImpl;
import com.zallalin.telephone.protocol.error.ProtocolException;
import com.zallalin.telephone.protocol.error.ProtocolErrorCode;
import com.zallalin.telephone.protocol.pos.DownlinkBaseDeviceProtocolInitiative;
import com.zallalin.telephone.protocol.pos.entity.FileType;

import org.apache.commons.lang3.StringUtils;

/**
 * 文件下载<br>
 * 文件应用
 */
public class FileApplicationDownlink extends DownlinkBaseDeviceProtocolInitiative {

	private String fileName;//文件名
	/**
	 * When this is null, tag 0xBF31 is not sent.
	 */
	private FileType fileType;//文件类型

	public FileApplicationDownlink()
	{
		super();
		this.setCommandNumber((byte)0x45);
		this.setCommandType((byte)0xFF);

	}


	public String getFileName() {
		return fileName;
	}


	public FileType getFileType() {
		return fileType;
	}


	@Override
	public byte[] serialize() throws ProtocolException {
		try {
			// Tag 0xBF2E is sent only when StringUtils.isEmpty returns false for the name, which is then
			// encoded as ASCII.
			if (!StringUtils.isEmpty(fileName))
			{		
				FieldImpl fieldImpl = new FieldImpl(fileName);
				fieldImpl.setEncoding("ascii");
				sendFields.put(0xBF2E, fieldImpl);
			}
			if (fileType != null)
			{			
				// The FieldImpl is built from fileType.value() and is given the same ASCII
				// encoding setting as the name.
				FieldImpl fieldImpl = new FieldImpl(fileType.value());
				fieldImpl.setEncoding("ascii");
				sendFields.put(0xBF31, fieldImpl);
			}

			// The base serializer frames the collected tags under command 0x45 and type 0xFF.
			return super.serialize();
		} catch (ProtocolException e) {
			// Framing errors are rethrown as SerializePosMessage, with the original exception as
			// the cause.
			throw new ProtocolException(ProtocolErrorCode.SerializePosMessage,
					e.getMessage(), e);
		}
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}


	public void setFileType(FileType fileType) {
		this.fileType = fileType;
	}


}
