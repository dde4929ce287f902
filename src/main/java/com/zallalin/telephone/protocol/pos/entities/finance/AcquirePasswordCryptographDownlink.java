/*
 * Builds the downlink that asks the device to take a PIN entry and return it encrypted. Callers
 * set the options through setters, then serialize copies each option that is set into its own
 * tagged field before the inherited serialization encodes the message. Each option has its own
 * marker for "not set": zero for the timeout, null for the byte arrays, -1 for the key index, and
 * null or empty for the strings. The two constructors differ only in whether the scattering factor
 * may be sent at all.
 */
package com.zallalin.telephone.protocol.pos.entities.finance;

import com.zallalin.device.protocol.FieldImpl;
import com.zallalin.telephone.protocol.error.PosProtocolErrorType;
import com.zallalin.telephone.protocol.error.ProtocolException;
import com.zallalin.telephone.protocol.pos.DownlinkBaseDeviceProtocolInitiative;

import org.apache.commons.lang3.StringUtils;

/**
 * entity:接受密打码
 */
public class AcquirePasswordCryptographDownlink extends DownlinkBaseDeviceProtocolInitiative {
	/**
	 * 超时控制【0x04】
	 */
	private long timeout;
	/**
	 * 提示信息【0x05】
	 */
	private byte[] promptMessage;
	/**
	 * ANSI X9.8数据流算法转换使用的卡帐号，卡号为数字字符串，由ASCII字符0x30~0x39表示。【0xBF14】
	 */
	private String cardNumber;
	/**
	 * 数据安全模式【0xBF0F】
	 */
	private String dataSafePattern;
	/**
	 * 随机分散因子，进行国际算法密码运算时使用的分散因子。有效值：8字节随机数。【0xBF23】
	 */
	private byte[] scatteringFactor = null;
	/**
	 * 键盘计算PIN BLOCK 使用的工作密钥的密钥组索引，表示使用哪个密钥组中的“PIN密钥”。【0xBF26】
	 */
	private int pinWorkKeyIndex = -1;
	/**
	 * Fixed at construction. The no-argument constructor makes it true. When it is false,
	 * serialize never writes tag 0xBF23, even if a scattering factor has been set.
	 */
	private boolean includeScatteringFactor;

	/**
	 * Default form: the scattering factor is allowed, and it is sent once setScatteringFactor has
	 * given a non-null array.
	 */
	public AcquirePasswordCryptographDownlink() {
		super();
		this.setCommandNumber((byte) 0x10);
		this.setCommandType((byte) 0xFF);
		this.includeScatteringFactor = true;
	}

	/**
	 * Same command number and type as the default constructor. Passing false suppresses tag 0xBF23
	 * entirely.
	 */
	public AcquirePasswordCryptographDownlink(boolean includeScatteringFactor) {
		super();
		this.setCommandNumber((byte) 0x10);
		this.setCommandType((byte) 0xFF);
		this.includeScatteringFactor = includeScatteringFactor;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public String getDataSafePattern() {
		return dataSafePattern;
	}

	public int getPinWorkKeyIndex() {
		return pinWorkKeyIndex;
	}

	public byte[] getPromptMessage() {
		return promptMessage;
	}

	public byte[] getScatteringFactor() {
		return scatteringFactor;
	}

	public long getTimeout() {
		return timeout;
	}

	@Override
	public byte[] serialize() throws ProtocolException {
		try {
			// A timeout of zero means not set. Any other value is cast to one byte, so only its
			// low 8 bits go out; for example, 300 (0x12C) is sent as 0x2C, which is 44.
			if (timeout != 0) {
				FieldImpl tmpfield;
				tmpfield = new FieldImpl((byte) timeout);
				this.fields.put(0x04, tmpfield);
			}
			// The prompt bytes are placed in the field exactly as the caller supplied them, with
			// no encoding or length byte added.
			if (promptMessage != null) {
				FieldImpl tmpfield;
				tmpfield = new FieldImpl(promptMessage);
				this.fields.put(0x05, tmpfield);
			}
			// Both conditions must hold: the flag allows the tag and a factor has been set. No
			// default factor is created here.
			if (this.includeScatteringFactor) {
				if (this.scatteringFactor != null) {
					FieldImpl tmpfield;
					tmpfield = new FieldImpl(this.scatteringFactor);
					this.fields.put(0xBF23, tmpfield);
				}
			}
			// The card number goes out only when StringUtils.isEmpty returns false for it, and as ASCII
			// digits.
			if (!StringUtils.isEmpty(this.cardNumber)) {
				FieldImpl tmpfield;
				tmpfield = new FieldImpl(this.cardNumber);
				tmpfield.setEncoding("ascii");
				this.fields.put(0xBF14, tmpfield);
			}
			// -1 is the initial value and means no index. Other values are cast to one byte; for
			// example, 2 is sent as 0x02 and 257 as 0x01.
			if (this.pinWorkKeyIndex != -1) {
				FieldImpl tmpfield;
				tmpfield = new FieldImpl((byte) this.pinWorkKeyIndex);
				this.fields.put(0xBF26, tmpfield);
			}
			// Unlike the card number above, no ASCII encoding is set on this field.
			if (!StringUtils.isEmpty(this.dataSafePattern)) {
				FieldImpl tmpfield;
				tmpfield = new FieldImpl(this.dataSafePattern);
				this.fields.put(0xBF0F, tmpfield);
			}
			return super.serialize();
		} catch (final ProtocolException e) {
			// Any ProtocolException from building the fields or from the base serialization is
			// rethrown under SerializePosMessage.
			throw new ProtocolException(PosProtocolErrorType.SerializePosMessage, e.getMessage(), e);
		}
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public void setDataSafePattern(String dataSafePattern) {
		this.dataSafePattern = dataSafePattern;
	}

	public void setPinWorkKeyIndex(int pinWorkKeyIndex) {
		this.pinWorkKeyIndex = pinWorkKeyIndex;
	}

	public void setPromptMessage(byte[] promptMessage) {
		this.promptMessage = promptMessage;
	}

	public void setScatteringFactor(byte[] scatteringFactor) {
		this.scatteringFactor = scatteringFactor;
	}

	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}

}
