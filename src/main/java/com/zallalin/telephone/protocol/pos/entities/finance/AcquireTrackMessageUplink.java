/*
 * Parses the device's reply to a track read, turning tagged fields into strings and an enum. The
 * inherited deserialize fills the tag map first. Encrypted blocks, both the overall block and the
 * per-track blocks, are then stored as hex text. Plaintext tracks, card number, expiry, holder
 * name and service code are decoded as ASCII. The card-type byte under 0xEF0B is mapped through
 * NewFindCardType.fromValue. Every tag is optional and checked on its own, so a missing tag leaves
 * its field null. findCardTypes and the two first-track fields are filled only through their
 * setters.
 */
package com.zallalin.telephone.protocol.pos.entities.finance;

import com.zallalin.device.protocol.Field;
import com.zallalin.sdk.Converter;
import com.zallalin.telephone.protocol.error.PosProtocolErrorType;
import com.zallalin.telephone.protocol.error.ProtocolException;
import com.zallalin.telephone.protocol.pos.UplinkBaseDeviceProtocolInitiative;
import com.zallalin.telephone.protocol.track.FindCardType;
import com.zallalin.telephone.protocol.track.NewFindCardType;

/**
 * entity:获取磁道信息
 * 
 */
public class AcquireTrackMessageUplink extends UplinkBaseDeviceProtocolInitiative {
	/**
	 * 磁道加密密文【0xBF17】
	 */
	private String trackDataCryptograph;
	/**
	 * 第一磁道加密密文【0xBF01】
	 */
	private String oneTrackDataCryptograph;
	/**
	 * 第二磁道加密密文【0xBF02】
	 */
	private String twoTrackDataCryptograph;
	/**
	 * 第三磁道加密密文【0xBF03】
	 */
	private String threeTrackDataCryptograph;
	/**
	 * 第一磁道明文数据【0x06】
	 */
	private String oneTrackDataPlaintext;
	/**
	 * 第二磁道明文数据【0x07】
	 */
	private String twoTrackDataPlaintext;
	/**
	 * 第三磁道明文数据【0x08】
	 */
	private String threeTrackDataPlaintext;
	/**
	 * 需要检测的卡片类型
	 */
	private FindCardType findCardTypes;
	/**
	 * 需要检测的卡片类型，重要参数。【0xEF0B】
	 */
	private NewFindCardType newFindCardTypes;
	/**
	 * 返回第一个磁道数据明文（只读取一道数据时使用该字段）
	 */
	private String firstTrackDataPlaintext;
	/**
	 * 返回第一个磁道数据密文（只读取一道数据时使用该字段）
	 */
	private String firstTrackDataCryptograph;
	/**
	 * 卡有效期【0xBF2C】
	 */
	private String cardPeriodValidity;
	/**
	 * 持卡人姓名【0xBF2A】
	 */
	private String cardholder;
	/**
	 * 服务代码【0xBF2B】
	 */
	private String serviceCode;
	/**
	 * 卡号【0xBF14】
	 */
	private String cardNumber;

	@Override
	public void deserialize(byte[] data) throws ProtocolException {
		try {
			// Every lookup below depends on the tag map that this call fills from the same data.
			super.deserialize(data);
			// Encrypted data is stored as hex text without separators, so a block of 8 bytes
			// becomes a string of 16 hex digits.
			Field trackDataCryptograph = this.fields.get(0xBF17);
			if (trackDataCryptograph != null) {
				String value = Converter.bytesToHexStringNoSpace(trackDataCryptograph.getBytes());
				this.setTrackDataCryptograph(value);
			}
			// Each per-track ciphertext gets its own tag and its own null check, so a reply may
			// carry any subset of the tracks.
			Field oneTrackDataCryptograph = this.fields.get(0xBF01);
			if (oneTrackDataCryptograph != null) {
				String value = Converter.bytesToHexStringNoSpace(oneTrackDataCryptograph.getBytes());
				this.setOneTrackDataCryptograph(value);
			}
			Field twoTrackDataCryptograph = this.fields.get(0xBF02);
			if (twoTrackDataCryptograph != null) {
				String value = Converter.bytesToHexStringNoSpace(twoTrackDataCryptograph.getBytes());
				this.setTwoTrackDataCryptograph(value);
			}
			Field threeTrackDataCryptograph = this.fields.get(0xBF03);
			if (threeTrackDataCryptograph != null) {
				String value = Converter.bytesToHexStringNoSpace(threeTrackDataCryptograph.getBytes());
				this.setThreeTrackDataCryptograph(value);
			}

			// Plaintext tracks get the ASCII encoding before getStringValue, so their bytes are
			// decoded as characters rather than converted to hex like the encrypted blocks.
			Field oneTrackDataPlaintext = this.fields.get(0x06);
			if (oneTrackDataPlaintext != null) {
				oneTrackDataPlaintext.setEncoding("ascii");
				String value = oneTrackDataPlaintext.getStringValue();
				this.setOneTrackDataPlaintext(value);
			}
			// Second-track plaintext is read with the same ASCII handling, under tag 0x07.
			Field twoTrackDataPlaintext = this.fields.get(0x07);
			if (twoTrackDataPlaintext != null) {
				twoTrackDataPlaintext.setEncoding("ascii");
				String value = twoTrackDataPlaintext.getStringValue();
				this.setTwoTrackDataPlaintext(value);
			}
			// Third-track plaintext is read with the same ASCII handling, under tag 0x08.
			Field threeTrackDataPlaintext = this.fields.get(0x08);
			if (threeTrackDataPlaintext != null) {
				threeTrackDataPlaintext.setEncoding("ascii");
				String value = threeTrackDataPlaintext.getStringValue();
				this.setThreeTrackDataPlaintext(value);
			}

			// The card number comes from tag 0xBF14, the same tag the PIN downlink uses to send a
			// card number. It is decoded as ASCII text.
			Field panCodeField = this.fields.get(0xBF14);
			if (panCodeField != null) {
				panCodeField.setEncoding("ascii");
				String value = panCodeField.getStringValue();
				this.setCardNumber(value);
			}

			// The expiry is stored exactly as decoded, with no date parsing or validation.
			Field cardPeriodValidityField = this.fields.get(0xBF2C);
			if (cardPeriodValidityField != null) {
				cardPeriodValidityField.setEncoding("ascii");
				String value = cardPeriodValidityField.getStringValue();
				this.setCardPeriodValidity(value);
			}

			// The holder name is decoded with ASCII, the same as the other text tags.
			Field cardholderField = this.fields.get(0xBF2A);
			if (cardholderField != null) {
				cardholderField.setEncoding("ascii");
				String value = cardholderField.getStringValue();
				this.setCardholder(value);
			}

			// The service code is kept as text, so any leading zeros are preserved.
			Field serviceCodeField = this.fields.get(0xBF2B);
			if (serviceCodeField != null) {
				serviceCodeField.setEncoding("ascii");
				String value = serviceCodeField.getStringValue();
				this.setServiceCode(value);
			}

			// The single byte from getByteValue goes through NewFindCardType.fromValue; that
			// method decides the result for a byte it does not map.
			Field newFindCardTypesField = this.fields.get(0xEF0B);
			if (newFindCardTypesField != null) {
				NewFindCardType value = NewFindCardType.fromValue(newFindCardTypesField.getByteValue());
				this.setNewFindCardTypes(value);
			}

		} catch (final ProtocolException e) {
			// Only ProtocolException is rewrapped, under DeserializePosMessage. A runtime
			// exception from a field read passes through unchanged.
			throw new ProtocolException(PosProtocolErrorType.DeserializePosMessage, e.getMessage(), e);
		}
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public String getCardPeriodValidity() {
		return cardPeriodValidity;
	}

	public String getCardholder() {
		return cardholder;
	}

	/**
	 * deserialize fills newFindCardTypes, not this field, so this returns only what
	 * setFindCardTypes stored.
	 */
	public FindCardType getFindCardTypes() {
		return findCardTypes;
	}

	/**
	 * This value comes only from setFirstTrackDataCryptograph; no tag is read into it.
	 */
	public String getFirstTrackDataCryptograph() {
		return firstTrackDataCryptograph;
	}

	/**
	 * This value comes only from setFirstTrackDataPlaintext; no tag is read into it.
	 */
	public String getFirstTrackDataPlaintext() {
		return firstTrackDataPlaintext;
	}

	public NewFindCardType getNewFindCardTypes() {
		return this.newFindCardTypes;
	}

	public String getOneTrackDataCryptograph() {
		return oneTrackDataCryptograph;
	}

	public String getOneTrackDataPlaintext() {
		return oneTrackDataPlaintext;
	}
	public String getServiceCode() {
		return serviceCode;
	}

	public String getThreeTrackDataCryptograph() {
		return threeTrackDataCryptograph;
	}

	public String getThreeTrackDataPlaintext() {
		return threeTrackDataPlaintext;
	}

	/**
	 * Hex text of tag 0xBF17, or null when the reply lacked that tag.
	 */
	public String getTrackDataCryptograph() {
		return trackDataCryptograph;
	}

	public String getTwoTrackDataCryptograph() {
		return twoTrackDataCryptograph;
	}

	public String getTwoTrackDataPlaintext() {
		return twoTrackDataPlaintext;
	}

	/**
	 * deserialize calls this with the ASCII text of tag 0xBF14.
	 */
	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public void setCardPeriodValidity(String cardPeriodValidity) {
		this.cardPeriodValidity = cardPeriodValidity;
	}

	public void setCardholder(String cardholder) {
		this.cardholder = cardholder;
	}

	public void setFindCardTypes(FindCardType findCardTypes) {
		this.findCardTypes = findCardTypes;
	}

	public void setFirstTrackDataCryptograph(String firstTrackDataCryptograph) {
		this.firstTrackDataCryptograph = firstTrackDataCryptograph;
	}

	public void setFirstTrackDataPlaintext(String firstTrackDataPlaintext) {
		this.firstTrackDataPlaintext = firstTrackDataPlaintext;
	}

	/**
	 * deserialize calls this with the value mapped from the 0xEF0B byte.
	 */
	public void setNewFindCardTypes(NewFindCardType newFindCardTypes) {
		this.newFindCardTypes = newFindCardTypes;
	}

	public void setOneTrackDataCryptograph(String oneTrackDataCryptograph) {
		this.oneTrackDataCryptograph = oneTrackDataCryptograph;
	}

	public void setOneTrackDataPlaintext(String oneTrackDataPlaintext) {
		this.oneTrackDataPlaintext = oneTrackDataPlaintext;
	}

	public void setServiceCode(String serviceCode) {
		this.serviceCode = serviceCode;
	}

	public void setThreeTrackDataCryptograph(String threeTrackDataCryptograph) {
		this.threeTrackDataCryptograph = threeTrackDataCryptograph;
	}

	public void setThreeTrackDataPlaintext(String threeTrackDataPlaintext) {
		this.threeTrackDataPlaintext = threeTrackDataPlaintext;
	}

	/**
	 * deserialize calls this with the hex text of tag 0xBF17.
	 */
	public void setTrackDataCryptograph(String trackDataCryptograph) {
		this.trackDataCryptograph = trackDataCryptograph;
	}

	public void setTwoTrackDataCryptograph(String twoTrackDataCryptograph) {
		this.twoTrackDataCryptograph = twoTrackDataCryptograph;
	}

	public void setTwoTrackDataPlaintext(String twoTrackDataPlaintext) {
		this.twoTrackDataPlaintext = twoTrackDataPlaintext;
	}
}
