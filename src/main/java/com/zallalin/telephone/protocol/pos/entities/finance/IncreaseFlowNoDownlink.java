/*
 * Serializes the 增加流水号 command. The constructor fixes command number 0x09 and type 0xFF, and
 * serialize() registers field key 0xAF06 with a null value before handing off to the base class to
 * build the message.
 */
package com.zallalin.telephone.protocol.pos.entities.finance;

import com.zallalin.telephone.protocol.error.PosProtocolErrorType;
import com.zallalin.telephone.protocol.error.ProtocolException;
import com.zallalin.telephone.protocol.pos.DownlinkBaseDeviceProtocolInitiative;

/**
 * 增加流水号
 */
public class IncreaseFlowNoDownlink extends DownlinkBaseDeviceProtocolInitiative {
	

	/**
	 * Instantiates a new increase flow no downlink.
	 */
	public IncreaseFlowNoDownlink() {
		this.setCommandNumber((byte) 0x09);
		this.setCommandType((byte) 0xFF);
	}


	@Override
	public byte[] serialize() throws ProtocolException {
		try{
			// 字段N：空字段固定填充。
			downlinkFields.put(0xAF06, null);
			
			
			
			return super.serialize();
		}catch(ProtocolException e){
			// Any ProtocolException from the base class is rewrapped with the SerializePosMessage
			// type, keeping its message and cause.
			throw new ProtocolException(PosProtocolErrorType.SerializePosMessage,e.getMessage(), e);
		}
	}
	
}
