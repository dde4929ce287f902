/*
 * Builds the downlink for the card power-down command, and the constructor fixes its command
 * number and type. When a card type is set, serialize writes its value as a single byte under tag
 * 0xEF0B. With none set, the command goes out without that tag.
 */
package com.zallalin.telephone.protocol.pos.entities.finance;

import com.zallalin.device.protocol.FieldImpl;
import com.zallalin.telephone.protocol.error.PosProtocolErrorType;
import com.zallalin.telephone.protocol.error.ProtocolException;
import com.zallalin.telephone.protocol.pos.DownlinkBaseDeviceProtocolInitiative;
import com.zallalin.telephone.protocol.track.FindCardType;

/**
 * entity:卡电掉电
 * 
 */
public class CardElectricPowerDownDownlink extends DownlinkBaseDeviceProtocolInitiative {

	/**
	 * 寻卡类型【0xEF0B】
	 */
	private FindCardType findCardTypes = null;

	public CardElectricPowerDownDownlink() {
		super();
		this.setCommandNumber((byte) 0x33);
		this.setCommandType((byte) 0xFF);
	}

	public FindCardType getFindCardTypes() {
		return findCardTypes;
	}

	@Override
	public byte[] serialize() throws ProtocolException {
		try {
			if (findCardTypes != null) {
				FieldImpl findCardTypesField;
				// The int from getValue is cast to byte, keeping only its low 8 bits.
				findCardTypesField = new FieldImpl((byte) (this.findCardTypes.getValue()));
				this.fields.put(0xEF0B, findCardTypesField);
			}
			return super.serialize();
		} catch (final ProtocolException e) {
			// Errors are rethrown under SerializePosMessage with the original as the cause.
			throw new ProtocolException(PosProtocolErrorType.SerializePosMessage, e.getMessage(), e);
		}
	}

	public void setFindCardTypes(FindCardType findCardTypes) {
		this.findCardTypes = findCardTypes;
	}

}
