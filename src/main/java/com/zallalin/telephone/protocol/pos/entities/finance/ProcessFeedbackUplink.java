/*
 * Parses the terminal's result-feedback reply. deserialize first lets the base class fill
 * receiveFields from the raw buffer, then looks up each known tag and stores its value. Binary
 * fields become hex strings, text fields are read as ASCII, the operation step is mapped to its
 * enum, and one extension field is kept as raw bytes. A tag missing from the reply leaves the
 * matching property untouched, so a reused instance keeps values from an earlier message, and a
 * fresh instance returns null for anything never received.
 */
package com.zallalin.telephone.protocol.pos.entities.finance;

import com.zallalin.device.protocol.Field;
import com.zallalin.sdk.Converter;
import com.zallalin.telephone.protocol.error.PosProtocolErrorType;
import com.zallalin.telephone.protocol.error.ProtocolException;
import com.zallalin.telephone.protocol.pos.UplinkBaseDeviceProtocolInitiative;
import com.zallalin.telephone.protocol.pos.entity.PosCurrentOperationStepType;

/**
 * <p>
 * 处理结果返回
 * </p>
 */
public class ProcessFeedbackUplink extends UplinkBaseDeviceProtocolInitiative {

	private String cardNumber = null;
	private PosCurrentOperationStepType currentOperationSteps;
	private String equivalentTwoTrackCryptograph;
	private String icCard55DomainData;
	private String icCardReverseData;
	private String icCardSerialNumber = null;
	/**
	 * Unlike the other binary fields, this one keeps the raw bytes of tag 0xef13 instead of a hex
	 * string.
	 */
	private byte[] icCardExtensionField = null;
	private String passwordCryptograph;
	private String promptMessage;
	/**
	 * Filled from tag 0xbf10 as hex text; ProcessFeedbackDownlink sends its result package under
	 * the neighbouring tag 0xbf11.
	 */
	private String sourceDataPackage = null;

	public ProcessFeedbackUplink() {
		super();
	}

	/**
	 * super.deserialize must run first because every lookup below reads the receiveFields it
	 * populates. A ProtocolException from parsing or from field access is rethrown as
	 * DeserializePosMessage with the original message and cause.
	 */
	@Override
	public void deserialize(byte[] inputBuff) throws ProtocolException {
		try {
			super.deserialize(inputBuff);
			Field currentOperationStepsField = receiveFields.get(9);
			if (currentOperationStepsField != null) {
				// The one-byte value of tag 9 is resolved through
				// PosCurrentOperationStepType.fromValue.
				setCurrentOperationSteps(PosCurrentOperationStepType.fromValue(currentOperationStepsField.getByteValue()));
			}

			Field icCard55DomainDataField = receiveFields.get(0xef07);
			if (icCard55DomainDataField != null) {
				// Tags 0xef07, 0xff10, 0xbf04, 0xbf17 and 0xbf10 are all turned into hex text with
				// bytesToHexStringNoSpace, so callers see hex digits rather than bytes.
				setIcCard55DomainData(Converter.bytesToHexStringNoSpace(icCard55DomainDataField.getBytes()));
			}
			Field icCardReverseDataField = receiveFields.get(0xff10);
			if (icCardReverseDataField != null) {
				setIcCardReverseData(Converter.bytesToHexStringNoSpace(icCardReverseDataField.getBytes()));
			}
			Field cardNumberField = receiveFields.get(0xbf14);
			if (cardNumberField != null) {
				// The encoding is set before getStringValue so the card number bytes are decoded
				// as ASCII; tags 0xef0d and 5 follow the same pattern.
				cardNumberField.setEncoding("ascii");
				setCardNumber(cardNumberField.getStringValue());
			}
			Field passwordCryptographField = receiveFields.get(0xbf04);
			if (passwordCryptographField != null) {
				setPasswordCryptograph(Converter.bytesToHexStringNoSpace(passwordCryptographField.getBytes()));
			}
			Field equivalentTwoTrackCryptographField = receiveFields.get(0xbf17);
			if (equivalentTwoTrackCryptographField != null) {
				setEquivalentTwoTrackCryptograph(Converter.bytesToHexStringNoSpace(equivalentTwoTrackCryptographField.getBytes()));
			}
			Field icCardSerialNumberField = receiveFields.get(0xef0d);
			if (icCardSerialNumberField != null) {
				icCardSerialNumberField.setEncoding("ascii");
				setIcCardSerialNumber(icCardSerialNumberField.getStringValue());
			}
			Field icCardExtensionFieldField = receiveFields.get(0xef13);
			if (icCardExtensionFieldField != null) {
				setIcCardExtensionField(icCardExtensionFieldField.getBytes());
			}
			Field sourceDataPackageField = receiveFields.get(0xbf10);
			if (sourceDataPackageField != null) {
				setSourceDataPackage(Converter.bytesToHexStringNoSpace(sourceDataPackageField.getBytes()));
			}
			Field promptMessageField = receiveFields.get(5);
			if (promptMessageField != null) {
				promptMessageField.setEncoding("ascii");
				// Tag 5 is the tag ShowMessagesDownlink uses to send its prompt; here it is
				// decoded as ASCII.
				setPromptMessage(promptMessageField.getStringValue());
			}
		} catch (ProtocolException e) {
			throw new ProtocolException(PosProtocolErrorType.DeserializePosMessage, e.getMessage(), e);
		}

	}

	public String getCardNumber() {
		return cardNumber;
	}

	public PosCurrentOperationStepType getCurrentOperationSteps() {
		return currentOperationSteps;
	}

	public String getEquivalentTwoTrackCryptograph() {
		return equivalentTwoTrackCryptograph;
	}

	public String getIcCard55DomainData() {
		return icCard55DomainData;
	}

	public byte[] getIcCardExtensionField() {
		return icCardExtensionField;
	}

	public String getIcCardReverseData() {
		return icCardReverseData;
	}

	public String getIcCardSerialNumber() {
		return icCardSerialNumber;
	}

	public String getPasswordCryptograph() {
		return passwordCryptograph;
	}

	public String getPromptMessage() {
		return promptMessage;
	}

	public String getSourceDataPackage() {
		return sourceDataPackage;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public void setCurrentOperationSteps(PosCurrentOperationStepType currentOperationSteps) {
		this.currentOperationSteps = currentOperationSteps;
	}

	public void setEquivalentTwoTrackCryptograph(String equivalentTwoTrackCryptograph) {
		this.equivalentTwoTrackCryptograph = equivalentTwoTrackCryptograph;
	}

	public void setIcCard55DomainData(String icCard55DomainData) {
		this.icCard55DomainData = icCard55DomainData;
	}

	public void setIcCardExtensionField(byte[] icCardExtensionField) {
		this.icCardExtensionField = icCardExtensionField;
	}

	public void setIcCardReverseData(String icCardReverseData) {
		this.icCardReverseData = icCardReverseData;
	}

	public void setIcCardSerialNumber(String icCardSerialNumber) {
		this.icCardSerialNumber = icCardSerialNumber;
	}

	public void setPasswordCryptograph(String passwordCryptograph) {
		this.passwordCryptograph = passwordCryptograph;
	}

	public void setPromptMessage(String promptMessage) {
		this.promptMessage = promptMessage;
	}

	public void setSourceDataPackage(String sourceDataPackage) {
		this.sourceDataPackage = sourceDataPackage;
	}

}
