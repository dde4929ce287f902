/*
 * Parses the buzzer command's reply. No tags are read beyond what the inherited deserialize
 * handles, and a ProtocolException is rewrapped with the DeserializePosMessage error type.
 */
package com.zallalin.telephone.protocol.pos.entities.finance;

import com.zallalin.telephone.protocol.error.PosProtocolErrorType;
import com.zallalin.telephone.protocol.error.ProtocolException;
import com.zallalin.telephone.protocol.pos.UplinkBaseDeviceProtocolInitiative;

public class BuzzerControlUplink extends UplinkBaseDeviceProtocolInitiative {

	@Override
	public void deserialize(byte[] data) throws ProtocolException {
		try {
			super.deserialize(data);
		} catch (final ProtocolException e) {
			throw new ProtocolException(PosProtocolErrorType.DeserializePosMessage, e.getMessage(), e);
		}
	}

}
