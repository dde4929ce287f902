/*
 * Builds the read-record request, command 0x7 with type 0xFF. It identifies a stored record by a
 * type and a key packed together into one binary field under tag 0xbf10.
 */
package com.zallalin.telephone.protocol.pos.entities.finance;

import com.zallalin.device.protocol.FieldImpl;
import com.zallalin.sdk.Converter;
import com.zallalin.telephone.protocol.error.PosProtocolErrorType;
import com.zallalin.telephone.protocol.error.ProtocolException;
import com.zallalin.telephone.protocol.pos.DownlinkBaseDeviceProtocolInitiative;

/**
 * <p>
 * 读取记录
 * </p>
 */
public class ReadRecordDownlink extends DownlinkBaseDeviceProtocolInitiative {

	/**
	 * -1 marks key and type as unset.
	 */
	private int key = -1;

	private int type = -1;

	public ReadRecordDownlink() {
		super();
		setCommandNumber((byte) 0x7);
		setCommandType((byte) 0xFF);
	}

	public int getKey() {
		return key;
	}

	public int getType() {
		return type;
	}

	@Override
	public byte[] serialize() throws ProtocolException {
		try {
			// Both type and key must be set, otherwise the request goes out without tag 0xbf10.
			// Each is converted with Converter.intToHex(value, 4, false) and the results are
			// concatenated type first, key second. This is the same header that SaveRecordDownlink
			// writes before its value bytes.
			if (type != -1 && key != -1) {

				byte[] typeByte = Converter.intToHex(type, 4, false);

				byte[] keyByte = Converter.intToHex(key, 4, false);

				byte[] input = new byte[typeByte.length + keyByte.length];

				System.arraycopy(typeByte, 0, input, 0, typeByte.length);

				System.arraycopy(keyByte, 0, input, typeByte.length, keyByte.length);

				FieldImpl packBufField = new FieldImpl(input);

				sendFields.put(0xbf10, packBufField);

			}
			return super.serialize();
		} catch (ProtocolException e) {
			throw new ProtocolException(PosProtocolErrorType.SerializePosMessage, e.getMessage(), e);
		}

	}

	public void setKey(int key) {
		this.key = key;
	}

	public void setType(int type) {
		this.type = type;
	}
}
