/*
 * Builds a downlink command that carries a caller-supplied hex string to the device as raw bytes.
 * The constructor fixes the command number and type, and the setter stores the hex text. serialize
 * then converts that text with Converter.hexStringToByte, puts it under tag 0xBF10, and lets the
 * inherited serialization encode the message. If the package is null, the command is sent without
 * that tag.
 */
package com.zallalin.telephone.protocol.pos.entities.finance;

import com.zallalin.device.protocol.FieldImpl;
import com.zallalin.sdk.Converter;
import com.zallalin.telephone.protocol.error.PosProtocolErrorType;
import com.zallalin.telephone.protocol.error.ProtocolException;
import com.zallalin.telephone.protocol.pos.DownlinkBaseDeviceProtocolInitiative;

public class APDUInstructMutualDownlink extends DownlinkBaseDeviceProtocolInitiative {
	/**
	 * 【0xBF10】
	 */
	private String sourceDataPackage = null;

	public APDUInstructMutualDownlink(boolean waitImmediateResponse) {
		super();
		this.setCommandNumber((byte) 0x35);
		this.setCommandType((byte) 0xFF);
	}

	public String getSourceDataPackage() {
		return sourceDataPackage;
	}

	@Override
	public byte[] serialize() throws ProtocolException {
		try {
			if (this.sourceDataPackage != null) {
				final FieldImpl sourceDataPackage = new FieldImpl(Converter.hexStringToByte(this.sourceDataPackage));
				this.fields.put(0xBF10, sourceDataPackage);
			}
			return super.serialize();
		} catch (final ProtocolException e) {
			// Any failure from building or encoding the field is rethrown with the
			// SerializePosMessage error type, keeping the original message and cause.
			throw new ProtocolException(PosProtocolErrorType.SerializePosMessage, e.getMessage(), e);
		}
	}

	public void setSourceDataPackage(String sourceDataPackage) {
		this.sourceDataPackage = sourceDataPackage;
	}

}
