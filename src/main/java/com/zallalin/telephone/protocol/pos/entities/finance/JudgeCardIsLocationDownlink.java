/*
 * Serializes the 判断卡是否是实体卡 command with number 0x31 and type 0xFF. If an interface type has been
 * chosen, serialize() stores its value as the one-byte field 0xEF0B; otherwise only the base
 * message is built.
 */
package com.zallalin.telephone.protocol.pos.entities.finance;

import com.zallalin.device.protocol.FieldImpl;
import com.zallalin.telephone.protocol.error.PosProtocolErrorType;
import com.zallalin.telephone.protocol.error.ProtocolException;
import com.zallalin.telephone.protocol.pos.DownlinkBaseDeviceProtocolInitiative;
import com.zallalin.telephone.protocol.track.FindCardType;

/**
 * 判断卡是否是实体卡，即是否还在。
 */
public class JudgeCardIsLocationDownlink extends DownlinkBaseDeviceProtocolInitiative {
	
	
	/** 接口标识。  */
	private FindCardType findCardTypes = null;

	
	/**
	 * Instantiates a new judge card is location downlink.
	 */
	public JudgeCardIsLocationDownlink() {
		this.setCommandNumber((byte) 0x31);
		this.setCommandType((byte) 0xFF);
	}


	/**
	 * 获取接口标识。
	 * 
	 * @return the findCardTypes
	 */
	public FindCardType getFindCardTypes() {
		return findCardTypes;
	}

	/**
	 * 设置接口标识。
	 * 
	 * @param findCardTypes the findCardTypes to set
	 */
	public void setFindCardTypes(FindCardType findCardTypes) {
		this.findCardTypes = findCardTypes;
	}


	@Override
	public byte[] serialize() throws ProtocolException {
		try{
			if(findCardTypes != null){
				//字段N：接口标识。
				FieldImpl field = new FieldImpl((byte)findCardTypes.getValue());
				// FindCardType.getValue() is cast to byte, so only its low eight bits are kept. No
				// encoding is set on this field, unlike the ASCII field 0xBF1D that the
				// card-number command sends.
				downlinkFields.put(0xEF0B, field);
			}
			
			return super.serialize();
		}catch(ProtocolException e){
			// Failures from the base class are rewrapped as SerializePosMessage, keeping the
			// original message and cause.
			throw new ProtocolException(PosProtocolErrorType.SerializePosMessage,e.getMessage(), e);
		}
		
		
	}
	
}
