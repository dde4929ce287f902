/*
 * Serializes the 初始化记录文件 command with number 0x05 and type 0xFF. When recordSize has been set,
 * serialize() converts it with Converter.intToTwoBytes and stores the result as field 0xEF14
 * before the base class builds the message.
 */
package com.zallalin.telephone.protocol.pos.entities.finance;

import com.zallalin.device.protocol.FieldImpl;
import com.zallalin.sdk.Converter;
import com.zallalin.telephone.protocol.error.PosProtocolErrorType;
import com.zallalin.telephone.protocol.error.ProtocolException;
import com.zallalin.telephone.protocol.pos.DownlinkBaseDeviceProtocolInitiative;

/**
 * 初始化记录文件。
 */
public class InitializeRecordDocumentDownlink extends DownlinkBaseDeviceProtocolInitiative {
	
	/** 记录大小，以两个字节发送。 */
	private int recordSize = -1;


	/**
	 * Instantiates a new initialize record document downlink.
	 */
	public InitializeRecordDocumentDownlink() {
		this.setCommandNumber((byte) 0x05);
		this.setCommandType((byte) 0xFF);
	}


	/**
	 * 获取记录大小。
	 *
	 * @return the 记录大小。
	 */
	public int getRecordSize() {
		return recordSize;
	}


	@Override
	public byte[] serialize() throws ProtocolException {
		try{
			//字段N：记录大小。
			if(recordSize != -1){
				// -1 is the unset default and leaves the field out. Any other value, including
				// other negatives, goes through the two-byte conversion.
				byte[] buf = Converter.intToTwoBytes(recordSize);
				FieldImpl field = new FieldImpl(buf);
				downlinkFields.put(0xEF14, field);
			}
			
			return super.serialize();
		}catch(ProtocolException e){
			throw new ProtocolException(PosProtocolErrorType.SerializePosMessage,e.getMessage(), e);
		}
	}


	/**
	 * 设置记录大小。
	 * 
	 * @param recordSize 记录大小。
	 */
	public void setRecordSize(int recordSize) {
		this.recordSize = recordSize;
	}

	
}
