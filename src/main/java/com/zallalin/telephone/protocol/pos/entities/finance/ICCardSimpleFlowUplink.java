package com.zallalin.telephone.protocol.pos.entities.finance;

import com.zallalin.device.protocol.Field;
import com.zallalin.sdk.Converter;
import com.zallalin.telephone.protocol.error.PosProtocolErrorType;
import com.zallalin.telephone.protocol.error.ProtocolException;
import com.zallalin.telephone.protocol.pos.UplinkBaseDeviceProtocolInitiative;

/**
 * IC卡简易流程
 */
public class ICCardSimpleFlowUplink extends UplinkBaseDeviceProtocolInitiative {
	
	
	/** IC卡序列号。 */
	private String icCardSerialNumber;
	
	/** 密码密文。 */
	private String passwordCryptograph;
	
	/** IC卡55域数据。 */
	private String icCard55DomainData;

	/** 保存卡号。 */
	private String cardNumber = null;

	/** IC卡额外字段扩展。 */
	private byte[] icCardExtensionField = null;

	
	
	/**
	 * Every property starts null, and deserialize fills only those whose tags are present.
	 */
	public ICCardSimpleFlowUplink(){
		
	}
	
	/**
	 * 获取卡号。
	 * 
	 * 返回非空的字符串。
	 * 
	 * @return the 卡号。
	 */
	public String getCardNumber() {
		// Never returns null: a missing card number reads as an empty string.
		return cardNumber == null ? "" : cardNumber;
	}

	public String getIcCard55DomainData() {
		return icCard55DomainData;
	}

	/**
	 * Gets the icCardExtensionField
	 *
	 * @return the icCardExtensionField
	 */
	public byte[] getIcCardExtensionField() {
		return icCardExtensionField;
	}

	/**
	 * Gets the iC卡序列号。
	 *
	 * @return the iC卡序列号。
	 */
	public String getIcCardSerialNumber() {
		return icCardSerialNumber;
	}

	/**
	 * Gets the 密码密文。
	 *
	 * @return the 密码密文。
	 */
	public String getPasswordCryptograph() {
		return passwordCryptograph;
	}

	/**
	 * 设置卡号。
	 * 
	 * @param cardNumber 卡号。
	 */
	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	/**
	 * Sets the icCard55DomainData
	 *
	 * @param icCard55DomainData the icCard55DomainData
	 */
	public void setIcCard55DomainData(String icCard55DomainData) {
		this.icCard55DomainData = icCard55DomainData;
	}

	/**
	 * Sets the icCardExtensionField
	 *
	 * @param icCardExtensionField the icCardExtensionField
	 */
	public void setIcCardExtensionField(byte[] icCardExtensionField) {
		this.icCardExtensionField = icCardExtensionField;
	}

	/**
	 * Sets the iC卡序列号。.
	 *
	 * @param icCardSerialNumber the iC卡序列号。
	 */
	public void setIcCardSerialNumber(String icCardSerialNumber) {
		this.icCardSerialNumber = icCardSerialNumber;
	}

	/**
	 * Sets the 密码密文。.
	 *
	 * @param passwordCryptograph the 密码密文。
	 */
	public void setPasswordCryptograph(String passwordCryptograph) {
		this.passwordCryptograph = passwordCryptograph;
	}

	/**
	 * A tag that is absent leaves its property unchanged, so reusing one instance can keep values
	 * from an earlier reply. Only ProtocolException is caught and rethrown as
	 * DeserializePosMessage.
	 */
	@Override
	public void deserialize(byte[] b) throws ProtocolException {
		try {
			super.deserialize(b);

			// 字段N：IC卡55域数据。
			Field field = this.uplinkFields.get(0xEF07);
			if(field != null){
				// The 55-domain data and the password cryptograph are kept as hex text. The
				// extension field below stays as raw bytes.
				this.setIcCard55DomainData(Converter.bytesToHexStringNoSpace(field.getBytes()));
			}

			// 字段N+1：密码密文。
			field = this.uplinkFields.get(0xBF04);
			if(field != null){
				this.setPasswordCryptograph(Converter.bytesToHexStringNoSpace(field.getBytes()));
			}

			// 字段N+2：卡号。
			field = this.uplinkFields.get(0xBF14);
			// Same tag and ASCII decoding as the card number read by PosAcquireCardNumberUplink.
			if (field != null) {
				field.setEncoding("ascii");
				this.setCardNumber(field.getStringValue());
			}

			// 字段N+3：IC卡额外字段扩展。
			field = this.uplinkFields.get(0xEF13);
			if (field != null) {
				this.setIcCardExtensionField(field.getBytes());
			}


			// 字段N+4：IC卡序列号。
			field = this.uplinkFields.get(0xEF0D);
			if (field != null) {
				field.setEncoding("ascii");
				this.setIcCardSerialNumber(field.getStringValue());
			}



		}catch (ProtocolException e) {
			throw new ProtocolException(PosProtocolErrorType.DeserializePosMessage, e.getMessage(), e);
		}

	}

	
}
