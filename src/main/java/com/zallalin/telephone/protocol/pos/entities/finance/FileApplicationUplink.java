/*
 * Parses the device's file reply. It reads no tags of its own, so callers use what the base
 * deserialize leaves in receivedFields, and any ProtocolException is rethrown as
 * DeserializePosMessage.
 */
package com.zallalin.telephone.protocol.pos.entities.finance;

import com.zallalin.telephone.protocol.error.ProtocolException;
import com.zallalin.telephone.protocol.error.ProtocolErrorCode;
import com.zallalin.telephone.protocol.pos.UplinkBaseDeviceProtocolInitiative;

/**
 * 文件下载<br>
 * 文件应用
 */
public class FileApplicationUplink extends UplinkBaseDeviceProtocolInitiative 
{


	@Override
	public void deserialize(byte[] messageBuff) throws ProtocolException {
		try {
			super.deserialize(messageBuff);
		} catch (ProtocolException e) {
			throw new ProtocolException(ProtocolErrorCode.DeserializePosMessage,
					e.getMessage(), e);
		}
	}



}
