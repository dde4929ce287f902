package com.zallalin.telephone.protocol.pos.entities.finance;

import com.zallalin.device.protocol.Field;
import com.zallalin.sdk.Converter;
import com.zallalin.telephone.protocol.error.PosProtocolErrorType;
import com.zallalin.telephone.protocol.error.ProtocolException;
import com.zallalin.telephone.protocol.pos.UplinkBaseDeviceProtocolInitiative;
import com.zallalin.telephone.protocol.pos.entity.EMVHandleResultCode;

/// <summary> EMV 开始交易 </summary>
public class EMVBeginTransactionUplink extends UplinkBaseDeviceProtocolInitiative {

	    /// <summary> 获取 卡号(ASCII码) </summary>
		private String cardNumber=null;
		/// <summary> 获取 IC卡的Track 55数据域(ASCII码) </summary>
		private String icCard55DomainData;
		/// <summary> IC卡的反馈数据域 </summary>
		private String icCardReverseData;
		/// <summary> IC卡顺序号(ASCII码) </summary>
		private String icCardSerialNumber=null;
		/// <summary> 获取 IC卡扩展域 </summary>
		private byte[] icCardExtensionField=null;
		/// <summary> 持卡人姓名(ASCII码) </summary>
		private String cardholder=null;
		/// <summary> 获取 服务代码(ASCII码) </summary>
		private String serviceCode=null;
		/// <summary> 获取 卡有效期(ASCII码) </summary>
		private String cardPeriodValidity=null;
		/// <summary> 获取 密码密文(ASCII码) </summary>
		private String passwordCryptograph;
		/// <summary> 获取 等效二磁道密文(ASCII码) </summary>
		private String equivalentTwoTrackCryptograph;
		/// <summary> 获取结果码 </summary>
		private EMVHandleResultCode emvManageResultCode;
		

		/**
		 * Each property is set only when its field is present. Absent ones keep their previous
		 * value, which is null on a new object.
		 */
		@Override
		public void deserialize(byte[] datas) throws ProtocolException {
			try {
			super.deserialize(datas);

			Field field;
			field = this.fields.get(0xEF06);
			// The result code under 0xEF06 is mapped through EMVHandleResultCode.fromValue.
			if (field != null) this.setEmvManageResultCode(EMVHandleResultCode.fromValue(field.getByteValue()));
			field = this.fields.get(0xEF07);
			if (field != null) {
				// The encoding is set before getStringValue so the bytes are read as ASCII. Every
				// text field below follows the same order.
				field.setEncoding("ascii");
				this.setIcCard55DomainData(field.getStringValue());
				}
			field = this.fields.get(0xFF10);
			// The feedback data under 0xFF10 is not read as text; it is stored as a hex string
			// without spaces.
			if (field != null) this.setIcCardReverseData(Converter.bytesToHexStringNoSpace(field.getBytes()));
			field = this.fields.get(0xBF14);
			if (field != null) {
				field.setEncoding("ascii");
				this.setCardNumber(field.getStringValue());
				}

			field = this.fields.get(0xBF2A);
			if (field != null) {
				field.setEncoding("ascii");
				this.setCardholder(field.getStringValue());
				}

			field = this.fields.get(0xBF2B);
			if (field != null) {
				field.setEncoding("ascii");
				this.setServiceCode(field.getStringValue());
			}

			field = this.fields.get(0xBF2C);
			if (field != null) {
				field.setEncoding("ascii");
				this.setCardPeriodValidity(field.getStringValue());
			}

			field = this.fields.get(0xBF04);
			// The password ciphertext under 0xBF04 is also hex-encoded from raw bytes rather than
			// read as ASCII.
			if (field != null) this.setPasswordCryptograph(Converter.bytesToHexStringNoSpace(field.getBytes()));
			field = this.fields.get(0xBF17);
			if (field != null) {
				field.setEncoding("ascii");
				this.setEquivalentTwoTrackCryptograph(field.getStringValue());
			}
			field = this.fields.get(0xEF0D);
			if (field != null) {
				field.setEncoding("ascii");
				this.setIcCardSerialNumber(field.getStringValue());
			}
			field = this.fields.get(0xEF13);
			// The extension field under 0xEF13 stays as raw bytes, and the returned array is
			// stored as is.
			if (field != null) this.setIcCardExtensionField(field.getBytes());


		} catch (ProtocolException ex) {
			// Rethrown as DeserializePosMessage, keeping the message and cause.
			throw new ProtocolException(PosProtocolErrorType.DeserializePosMessage, ex.getMessage(), ex);
		}}

		/// <summary> 获取 卡号(ASCII码) </summary>
		public String getCardNumber() {
			return cardNumber;
		}

		/// <summary> 获取 卡有效期(ASCII码) </summary>
		public String getCardPeriodValidity() {
			return cardPeriodValidity;
		}

		/// <summary> 获取 持卡人姓名(ASCII码) </summary>
		public String getCardholder() {
			return cardholder;
		}

		/// <summary> 获取结果码 </summary>
		public EMVHandleResultCode getEmvManageResultCode() {
			return emvManageResultCode;
		}

		/// <summary> 获取 等效二磁道密文(ASCII码) </summary>
		public String getEquivalentTwoTrackCryptograph() {
			return equivalentTwoTrackCryptograph;
		}

		/// <summary> 获取IC卡的Track 55数据域(ASCII码) </summary>
		public String getIcCard55DomainData() {
			return icCard55DomainData;
		}

		/// <summary> 获取 IC卡扩展域 </summary>
		public byte[] getIcCardExtensionField() {
			return icCardExtensionField;
		}

		/// <summary> 获取IC卡的反馈数据域 </summary>
		public String getIcCardReverseData() {
			return icCardReverseData;
		}

		/// <summary> 获取 IC卡卡片序列号(ASCII码) </summary>
		public String getIcCardSerialNumber() {
			return icCardSerialNumber;
		}

		/// <summary> 获取 密码密文(ASCII码) </summary>
		public String getPasswordCryptograph() {
			return passwordCryptograph;
		}

		/// <summary> 获取 服务代码(ASCII码) </summary>
		public String getServiceCode() {
			return serviceCode;
		}

		/// <summary> 设置 卡号(ASCII码) </summary>
		public void setCardNumber(String value) {
			cardNumber = value;
		}

		/// <summary> 设置 卡有效期(ASCII码) </summary>
		public void setCardPeriodValidity(String value) {
			cardPeriodValidity = value;
		}

		/// <summary> 设置 持卡人姓名(ASCII码) </summary>
		public void setCardholder(String value) {
			cardholder = value;
		}

		/// <summary> 设置 结果码 </summary>
		public void setEmvManageResultCode(EMVHandleResultCode value) {
			emvManageResultCode = value;
		}

		/// <summary> 设置 等效二磁道密文(ASCII码) </summary>
		public void setEquivalentTwoTrackCryptograph(String value) {
			equivalentTwoTrackCryptograph = value;
		}

		/// <summary> 设置IC卡的Track 55数据域(ASCII码) </summary>
		public void setIcCard55DomainData(String value) {
			icCard55DomainData = value;
		}

		/// <summary> 设置 IC卡扩展域 </summary>
		public void setIcCardExtensionField(byte[] value) {
			icCardExtensionField = value;
		}

		/// <summary> 设置IC卡的反馈数据域 </summary>
		public void setIcCardReverseData(String value) {
			icCardReverseData = value;
		}

		/// <summary> 设置 IC卡卡片序列号(ASCII码) </summary>
		public void setIcCardSerialNumber(String value) {
			icCardSerialNumber = value;
		}

		/// <summary> 设置 密码密文(ASCII码) </summary>
		public void setPasswordCryptograph(String value) {
			passwordCryptograph = value;
		}

		/// <summary> 设置 服务代码(ASCII码) </summary>
		public void setServiceCode(String value) {
			serviceCode = value;
		}

}
