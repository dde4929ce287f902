/*
 * Reads a device-initiated uplink that reports a key press and exposes it as a
 * KeypadPositionValues constant. deserialize lets the base class parse the buffer into
 * receivedFields first, then takes one byte from tag 48929. Any ProtocolException is rethrown with
 * the DeserializePosMessage type.
 */
package com.zallalin.telephone.protocol.pos.entities.finance;

import com.zallalin.device.protocol.Field;
import com.zallalin.telephone.protocol.error.PosProtocolErrorType;
import com.zallalin.telephone.protocol.error.ProtocolException;
import com.zallalin.telephone.protocol.pos.UplinkBaseDeviceProtocolInitiative;
import com.zallalin.telephone.protocol.pos.entity.KeypadPositionValues;

/**
 * POS机显示信息上报
 * 
 */
public class ShowMessagesUplink extends UplinkBaseDeviceProtocolInitiative {

	/**
	 * Stays 0 when tag 48929 is absent, which getKeypadPosition maps to NoKeypad.
	 */
	private byte keypadPosition; // 按键上报的位置 byte

	@Override
	public void deserialize(byte[] buf) throws ProtocolException {
		try {
			super.deserialize(buf);
			Field f = receivedFields.get(48929);
			if (f != null) {
				setKeypadPosition(f.getByteValue());
			}
		} catch (ProtocolException e) {
			throw new ProtocolException(
					PosProtocolErrorType.DeserializePosMessage, e.getMessage(),
					e);
		}
	}

	/**
	 * Converts on every call, so an unlisted byte such as 0x41 throws IllegalArgumentException
	 * here rather than during deserialize.
	 */
	public KeypadPositionValues getKeypadPosition() {
		return KeypadPositionValues.fromValue(keypadPosition);
	}

	public void setKeypadPosition(byte keypadPosition) {
		this.keypadPosition = keypadPosition;
	}

}
