/*
 * Parses the reply to the card power-down command. Only the inherited deserialize runs, and any
 * ProtocolException is rethrown with the DeserializePosMessage error type and the original
 * exception as its cause.
 */
package com.zallalin.telephone.protocol.pos.entities.finance;

import com.zallalin.telephone.protocol.error.PosProtocolErrorType;
import com.zallalin.telephone.protocol.error.ProtocolException;
import com.zallalin.telephone.protocol.pos.UplinkBaseDeviceProtocolInitiative;

/**
 * entity:卡电掉电
 * 
 */
public class CardElectricPowerDownUplink extends UplinkBaseDeviceProtocolInitiative {

	@Override
	public void deserialize(byte[] data) throws ProtocolException {
		try {
			super.deserialize(data);
		} catch (final ProtocolException e) {
			throw new ProtocolException(PosProtocolErrorType.DeserializePosMessage, e.getMessage(), e);
		}
	}

}
