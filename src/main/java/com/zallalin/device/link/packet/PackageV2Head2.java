/*
 * Holds the protocol header of a frame and converts it to and from a TLV field map keyed by
 * FieldIdsInitiative ids. serializeTlv always writes the version and encryption method and adds
 * each other field only when it is non-null. parseTlv requires the version, defaults the
 * encryption method to 0 and sets the other fields only when they are present. Both directions use
 * the same per-field encodings: project code and product name as ASCII, and cipher key version as
 * BCD.
 */
package com.zallalin.device.link.packet;

import android.util.Log;

import com.zallalin.device.bluetooth2.DeviceException;
import com.zallalin.device.bluetooth2.ErrorType;
import com.zallalin.device.protocol.Field;
import com.zallalin.device.protocol.FieldIdsInitiative;
import com.zallalin.device.protocol.FieldImpl;
import com.zallalin.device.protocol.TlvSerializer;
import com.zallalin.sdk.Converter;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashMap;

class PackageV2Head2 {
	final PackageV2Codec codec;
	/**
	 * Carried in TLV as a decimal string.
	 */
	private int version;
	private byte encryptMethod;
	private String projectName;
	private String projectCode;
	private String productName;
	private byte[] randomSeed;
	/**
	 * Kept as a BCD digit string and converted to bytes only at the TLV boundary.
	 */
	private String cipherKeyVersion;

	PackageV2Head2(PackageV2Codec codec) {
		this.codec = codec;
	}

	public String getCipherKeyVersion() {
		return cipherKeyVersion;
	}

	public void setEncryptMethod(byte encryptMethod) {
		this.encryptMethod = encryptMethod;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public void setCipherKeyVersion(String cipherKeyVersion) {
		this.cipherKeyVersion = cipherKeyVersion;
	}

	public void parseTlv(byte[] tlv) throws DeviceException {
		Log.d(getClass().getSimpleName(), MessageFormat.format(
				"Uplink data for [{0}]：{1}", getClass().getSimpleName(),
				Converter.bytesToHexString(tlv)));
		// HashMap.get returns null for any id missing from the input, which the optional-field
		// checks below depend on.
		HashMap<Integer, Field> fields = TlvSerializer.deserialize(tlv);

		// The version field is mandatory: if it is absent the call on null fails, and non-decimal
		// text makes Integer.valueOf throw NumberFormatException.
		this.setVersion(Integer.valueOf(fields.get(
				FieldIdsInitiative.PROTOCOL_VERSION).getStringValue()));

		Field f;
		f = fields.get(FieldIdsInitiative.ENCRYPT_METHOD);
		if (f != null) {
			this.setEncryptMethod(f.getByteValue());
		} else {
			// Absence is read as 0, the same value request() sends.
			this.setEncryptMethod((byte) 0);
		}

		// Optional fields are set only when present, so on a freshly built header the absent ones
		// stay null.
		f = fields.get(FieldIdsInitiative.PROJECT_NAME);
		if (f != null) {
			// The project name uses the encoding given here, while code and product name use
			// ASCII; serializeTlv sets the same encodings so values round-trip.
			this.setProjectName(f.setEncoding("").getStringValue());
		}

		f = fields.get(FieldIdsInitiative.PROJECT_CODE);
		if (f != null) {
			this.setProjectCode(f.setEncoding("ASCII").getStringValue());
		}

		f = fields.get(FieldIdsInitiative.PRODUCT_NAME);
		if (f != null) {
			this.setProductName(f.setEncoding("ASCII").getStringValue());
		}

		f = fields.get(FieldIdsInitiative.RANDOM_SEED);
		if (f != null) {
			this.setRandomSeed(f.getBytes());
		}

		f = fields.get(FieldIdsInitiative.CIPHER_KEY_VERSION);
		if (f != null) {
			// Raw bytes become a BCD digit string; serializeTlv applies the reverse conversion.
			this.setCipherKeyVersion(Converter.bytesToBcdString(f.getBytes()));
		}

		Log.d(getClass().getSimpleName(),
				MessageFormat.format("Uplink TLV data for [{0}]：{1}",
						getClass().getSimpleName(),
						TlvSerializer.format(fields)));
		this.logState();
	}

	public byte getEncryptMethod() {
		return encryptMethod;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setRandomSeed(byte[] randomSeed) {
		this.randomSeed = randomSeed;
	}

	public String getProductName() {
		return productName;
	}

	public void setProjectCode(String projectCode) {
		this.projectCode = projectCode;
	}

	public String getProjectCode() {
		return projectCode;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public String getProjectName() {
		return projectName;
	}

	public byte[] getRandomSeed() {
		return randomSeed;
	}

	public int getVersion() {
		return version;
	}

	protected void logState() {
		Log.d(getClass().getSimpleName(),
				MessageFormat.format("Downlink object for [{0}]: {1}",
						getClass().getSimpleName(), this));
	}

	public byte[] serializeTlv() throws DeviceException {
		this.logState();

		HashMap<Integer, Field> fields = new HashMap<Integer, Field>();

		Field versionField = new FieldImpl();
		// The version and encryption method are always written, so a header built by request()
		// serializes to just these two fields.
		versionField.setStringValue(String.valueOf(this.getVersion()));
		fields.put(FieldIdsInitiative.PROTOCOL_VERSION, versionField);

		Field encryptField = new FieldImpl();
		encryptField.setByteValue(getEncryptMethod());
		fields.put(FieldIdsInitiative.ENCRYPT_METHOD, encryptField);

		// A null field is left out of the map entirely rather than written as an empty TLV.
		if (getProjectName() != null) {
			Field projectNameField = new FieldImpl();
			projectNameField.setEncoding("");
			projectNameField.setStringValue(getProjectName());
			fields.put(FieldIdsInitiative.PROJECT_NAME, projectNameField);
		}
		if (getProjectCode() != null) {
			Field projectCodeField = new FieldImpl();
			projectCodeField.setEncoding("ASCII");
			projectCodeField.setStringValue(getProjectCode());
			fields.put(FieldIdsInitiative.PROJECT_CODE, projectCodeField);
		}
		if (getProductName() != null) {
			Field productNameField = new FieldImpl();
			productNameField.setEncoding("ASCII");
			productNameField.setStringValue(getProductName());
			fields.put(FieldIdsInitiative.PRODUCT_NAME, productNameField);
		}
		if (getRandomSeed() != null) {
			Field randomSeedField = new FieldImpl();
			randomSeedField.setBytes(getRandomSeed());
			fields.put(FieldIdsInitiative.RANDOM_SEED, randomSeedField);
		}
		if (getCipherKeyVersion() != null) {
			Field cipherKeyVersionField = new FieldImpl();
			// Converts the BCD digit string back to bytes, the inverse of what parseTlv does.
			cipherKeyVersionField.setBytes(Converter.bcdStringToBytes(getCipherKeyVersion()));
			fields.put(FieldIdsInitiative.CIPHER_KEY_VERSION, cipherKeyVersionField);
		}

		Log.e(getClass().getSimpleName(), "");
		Log.d(getClass().getSimpleName(),
				MessageFormat.format("Downlink TLV data for [{0}]:{1}",
						getClass().getSimpleName(),
						TlvSerializer.format(fields)));
		// Serializer IOExceptions become DeviceException of type Data; PackageV2Codec.encode in
		// turn wraps that in a RuntimeException.
		try {
			byte[] tlv = TlvSerializer.serialize(fields);
			Log.d(getClass().getSimpleName(),
					MessageFormat.format("Downlink data for [{0}]: ({1} bytes) {2}",
							getClass().getSimpleName(), tlv.length,
							Converter.bytesToHexString(tlv)));
			return tlv;
		} catch (IOException e) {
			throw new DeviceException(ErrorType.Data, e.getMessage(), e);
		}
	}

	@Override
	public String toString() {
		// Used by logState; randomSeed is printed through Arrays.toString so its byte values
		// appear.
		return "PackageV2Head [cipherKeyVersion=" + cipherKeyVersion
				+ ", encryptMethod=" + encryptMethod + ", productName="
				+ productName + ", projectCode=" + projectCode
				+ ", projectName=" + projectName + ", randomSeed="
				+ Arrays.toString(randomSeed) + ", version=" + version + "]";
	}
}
