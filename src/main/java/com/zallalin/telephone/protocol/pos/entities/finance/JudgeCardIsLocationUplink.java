/*
 * Parses the reply to the 判断卡是否是实体卡 command. deserialize() maps the byte in field 0xBF2D to an
 * IcCardStateType through fromValue and stores it in icCardState.
 */
package com.zallalin.telephone.protocol.pos.entities.finance;

import com.zallalin.device.protocol.Field;
import com.zallalin.telephone.protocol.error.PosProtocolErrorType;
import com.zallalin.telephone.protocol.error.ProtocolException;
import com.zallalin.telephone.protocol.pos.UplinkBaseDeviceProtocolInitiative;
import com.zallalin.telephone.protocol.pos.entity.IcCardStateType;

/**
 * 判断卡是否是实体卡，即是否还在。
 */
public class JudgeCardIsLocationUplink extends UplinkBaseDeviceProtocolInitiative {
	
	
	/** IC卡状态。 */
	private IcCardStateType icCardState;
	

	/**
	 * 获取IC卡状态。
	 * 
	 * @return the icCardState
	 */
	public IcCardStateType getIcCardState() {
		// Returns null when the reply carried no 0xBF2D field or deserialize() has not run yet.
		return icCardState;
	}


	/**
	 * 设置IC卡状态。
	 * 
	 * @param icCardState the icCardState to set
	 */
	public void setIcCardState(IcCardStateType icCardState) {
		this.icCardState = icCardState;
	}


	@Override
	public void deserialize(byte[] b) throws ProtocolException {
		try{
			// The base call must run first, because the lookup below reads uplinkFields only after
			// it.
			super.deserialize(b);
			
			Field field = this.uplinkFields.get(0xBF2D);
			if(field != null){
				this.setIcCardState(IcCardStateType.fromValue(field.getByteValue()));
			}	
			
		}catch (ProtocolException e) {
			throw new ProtocolException(PosProtocolErrorType.DeserializePosMessage, e.getMessage(), e);
		}
		
	}
	
}
