/*
 * Builds the work-key delivery request, command 0x2 with type 0xFF. Key material is held as hex
 * strings and indices as ints. serialize converts each key to bytes with Converter.hexStringToByte
 * and each index to a single byte, adding only those that are set before the base class encodes
 * the message. Null keys and -1 indices are skipped, so any subset can be sent.
 */
package com.zallalin.telephone.protocol.pos.entities.finance;

import com.zallalin.device.protocol.FieldImpl;
import com.zallalin.sdk.Converter;
import com.zallalin.telephone.protocol.error.PosProtocolErrorType;
import com.zallalin.telephone.protocol.error.ProtocolException;
import com.zallalin.telephone.protocol.pos.DownlinkBaseDeviceProtocolInitiative;

/**
 * <p>
 * 下发工作密钥
 * </p>
 */
public class SendWorkKeyCryptographDownlink extends DownlinkBaseDeviceProtocolInitiative {

	/**
	 * Each key string is hex text, and null means it is not sent.
	 */
	private String desKey = null;

	private String macKey = null;

	private String pinKey = null;

	/**
	 * Each index uses -1 to mean unset, so -1 itself cannot be sent.
	 */
	private int takWorkKeyIndex = -1;

	private int tdkWorkKeyIndex = -1;

	private int tpkWorkKeyIndex = -1;

	private String trackKey = null;
	
	private int masterKeyIndex = -1;

	private String masterKey = null;

	public SendWorkKeyCryptographDownlink() {
		super();
		setCommandNumber((byte) 0x2);
		setCommandType((byte) 0xFF);
	}

	public String getDesKey() {
		return desKey;
	}

	public String getMacKey() {
		return macKey;
	}

	public String getMasterKey() {
		return masterKey;
	}

	public int getMasterKeyIndex() {
		return masterKeyIndex;
	}

	public String getPinKey() {
		return pinKey;
	}

	public int getTakWorkKeyIndex() {
		return takWorkKeyIndex;
	}

	public int getTdkWorkKeyIndex() {
		return tdkWorkKeyIndex;
	}

	public int getTpkWorkKeyIndex() {
		return tpkWorkKeyIndex;
	}

	public String getTrackKey() {
		return trackKey;
	}

	/**
	 * Tags used: pinKey 0xBF08, macKey 0xBF09, desKey 0xBF0A, trackKey 0xBF0B, takWorkKeyIndex
	 * 0xBF27, tdkWorkKeyIndex 0xBF28, tpkWorkKeyIndex 0xBF26, masterKeyIndex 0xBF0C and masterKey
	 * 0xBF25. A ProtocolException is rethrown as SerializePosMessage.
	 */
	@Override
	public byte[] serialize() throws ProtocolException {
		try {
			if (this.pinKey != null) {
				FieldImpl pinKeyField = new FieldImpl(Converter.hexStringToByte(pinKey));
				sendFields.put(0xBF08, pinKeyField);
			}
			if (this.macKey != null) {
				FieldImpl macKeyField = new FieldImpl(Converter.hexStringToByte(macKey));
				sendFields.put(0xBF09, macKeyField);
			}
			if (this.desKey != null) {
				FieldImpl desKeyField = new FieldImpl(Converter.hexStringToByte(desKey));
				sendFields.put(0xBF0A, desKeyField);
			}
			if (this.trackKey != null) {
				FieldImpl trackKeyField = new FieldImpl(Converter.hexStringToByte(trackKey));
				sendFields.put(0xBF0B, trackKeyField);
			}

			if (this.takWorkKeyIndex != -1) {
				// Casting to byte keeps only the low 8 bits, so an index of 256 would be sent as
				// 0; only 0 to 255 pass unchanged.
				FieldImpl takWorkKeyIndexField = new FieldImpl((byte) takWorkKeyIndex);
				sendFields.put(0xBF27, takWorkKeyIndexField);
			}

			if (this.tdkWorkKeyIndex != -1) {
				FieldImpl tdkWorkKeyIndexField = new FieldImpl((byte) tdkWorkKeyIndex);
				sendFields.put(0xBF28, tdkWorkKeyIndexField);
			}

			if (this.tpkWorkKeyIndex != -1) {
				FieldImpl tpkWorkKeyIndexField = new FieldImpl((byte) tpkWorkKeyIndex);
				sendFields.put(0xBF26, tpkWorkKeyIndexField);
			}
			
			if (this.masterKeyIndex != -1) {
				FieldImpl masterKeyIndexField = new FieldImpl((byte) masterKeyIndex);
				sendFields.put(0xBF0C, masterKeyIndexField);
			}
			// The master key and its index are checked independently, so either can be sent
			// without the other.
			if (this.masterKey != null) {
				FieldImpl masterKeyField = new FieldImpl(Converter.hexStringToByte(masterKey));
				sendFields.put(0xBF25, masterKeyField);
			}

			return super.serialize();
		} catch (ProtocolException e) {
			throw new ProtocolException(PosProtocolErrorType.SerializePosMessage, e.getMessage(), e);
		}
	}

	public void setDesKey(String desKey) {
		this.desKey = desKey;
	}

	public void setMacKey(String macKey) {
		this.macKey = macKey;
	}

	public void setMasterKey(String masterKey) {
		this.masterKey = masterKey;
	}

	public void setMasterKeyIndex(int masterKeyIndex) {
		this.masterKeyIndex = masterKeyIndex;
	}

	public void setPinKey(String pinKey) {
		this.pinKey = pinKey;
	}

	public void setTakWorkKeyIndex(int takWorkKeyIndex) {
		this.takWorkKeyIndex = takWorkKeyIndex;
	}

	public void setTdkWorkKeyIndex(int tdkWorkKeyIndex) {
		this.tdkWorkKeyIndex = tdkWorkKeyIndex;
	}

	public void setTpkWorkKeyIndex(int tpkWorkKeyIndex) {
		this.tpkWorkKeyIndex = tpkWorkKeyIndex;
	}

	public void setTrackKey(String trackKey) {
		this.trackKey = trackKey;
	}

}
