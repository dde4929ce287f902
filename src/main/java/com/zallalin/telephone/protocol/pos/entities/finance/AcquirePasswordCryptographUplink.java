/*
 * Parses the device's reply carrying the encrypted PIN. The inherited deserialize fills the tag
 * map, then tag 0xBF04 is kept as raw bytes. It is not converted to hex text as some other replies
 * are. A missing tag leaves the field null.
 */
package com.zallalin.telephone.protocol.pos.entities.finance;

import com.zallalin.device.protocol.Field;
import com.zallalin.telephone.protocol.error.PosProtocolErrorType;
import com.zallalin.telephone.protocol.error.ProtocolException;
import com.zallalin.telephone.protocol.pos.UplinkBaseDeviceProtocolInitiative;

/**
 * entity:接受密打码 获取用户输入的密码密文
 */
public class AcquirePasswordCryptographUplink extends UplinkBaseDeviceProtocolInitiative {
	/**
	 * 密码密文，【0xBF04】
	 */
	private byte[] passwordCryptograph;

	@Override
	public void deserialize(byte[] data) throws ProtocolException {
		try {
			super.deserialize(data);
			Field passwordCryptograph = this.fields.get(0xBF04);
			if (passwordCryptograph != null) {
				// The array returned by getBytes is stored as is, with no conversion to text.
				byte[] value = passwordCryptograph.getBytes();
				this.setPasswordCryptograph(value);
			}
		} catch (final ProtocolException e) {
			// Base parse failures are rethrown under DeserializePosMessage with the original as
			// the cause.
			throw new ProtocolException(PosProtocolErrorType.DeserializePosMessage, e.getMessage(), e);
		}
	}

	public byte[] getPasswordCryptograph() {
		return passwordCryptograph;
	}

	public void setPasswordCryptograph(byte[] passwordCryptograph) {
		this.passwordCryptograph = passwordCryptograph;
	}
}
