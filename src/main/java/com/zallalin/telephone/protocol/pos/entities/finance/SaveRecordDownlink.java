/*
 * Builds the save-record request, command 0x6 with type 0xFF. It stores a byte value under a
 * record type and key in one binary field under tag 0xbf10.
 */
package com.zallalin.telephone.protocol.pos.entities.finance;

import com.zallalin.device.protocol.FieldImpl;
import com.zallalin.sdk.Converter;
import com.zallalin.telephone.protocol.error.PosProtocolErrorType;
import com.zallalin.telephone.protocol.error.ProtocolException;
import com.zallalin.telephone.protocol.pos.DownlinkBaseDeviceProtocolInitiative;

/**
 * <p>
 * 保存记录
 * </p>
 */
public class SaveRecordDownlink extends DownlinkBaseDeviceProtocolInitiative {

	/**
	 * -1 marks key and type as unset.
	 */
	private int key = -1;

	private int type = -1;

	private byte[] value = null;

	public SaveRecordDownlink() {
		super();
		setCommandNumber((byte) 0x6);
		setCommandType((byte) 0xFF);
	}

	public int getKey() {
		return key;
	}

	public int getType() {
		return type;
	}

	public byte[] getValue() {
		return value;
	}

	@Override
	public byte[] serialize() throws ProtocolException {
		try {
			// Type, key and value must all be set, otherwise no tag 0xbf10 is sent. The field is
			// laid out as Converter.intToHex(type, 4, false), then Converter.intToHex(key, 4,
			// false), then the value bytes. For example, a 3-byte value makes the field 3 bytes
			// longer than the type and key header.
			if (type != -1 && key != -1 && value != null) {
				byte[] typeByte = Converter.intToHex(type, 4, false);

				byte[] keyByte = Converter.intToHex(key, 4, false);

				byte[] input = new byte[typeByte.length + keyByte.length + value.length];

				System.arraycopy(typeByte, 0, input, 0, typeByte.length);

				System.arraycopy(keyByte, 0, input, typeByte.length, keyByte.length);

				System.arraycopy(value, 0, input, typeByte.length + keyByte.length, value.length);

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

	public void setValue(byte[] value) {
		this.value = value;
	}

}
