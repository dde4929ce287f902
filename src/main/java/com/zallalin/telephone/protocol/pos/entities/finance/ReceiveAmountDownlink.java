/*
 * Builds the receive-amount request, command 0x23 with type 0xFF. It sends the amount as an ASCII
 * string of cents under tag 0xBF1B.
 */
package com.zallalin.telephone.protocol.pos.entities.finance;

import com.zallalin.device.protocol.FieldImpl;
import com.zallalin.sdk.Converter;
import com.zallalin.telephone.protocol.error.PosProtocolErrorType;
import com.zallalin.telephone.protocol.error.ProtocolException;
import com.zallalin.telephone.protocol.pos.DownlinkBaseDeviceProtocolInitiative;

import java.math.BigDecimal;

/**
 * <p>
 * 接收金额
 * </p>
 */
public class ReceiveAmountDownlink extends DownlinkBaseDeviceProtocolInitiative {

	/**
	 * Scales a currency amount to cents.
	 */
	private static final BigDecimal centsFactor = new BigDecimal(100);

	private BigDecimal amount;

	public ReceiveAmountDownlink() {
		super();
		setCommandNumber((byte) 0x23);
		setCommandType((byte) 0xFF);
	}

	public BigDecimal getAmount() {
		return amount;
	}

	@Override
	public byte[] serialize() throws ProtocolException {
		try {
			if (this.amount != null) {
				FieldImpl amountField = new FieldImpl();
				// toPlainString is needed because stripTrailingZeros can switch to exponent form.
				// For example, 12.5 becomes 1250.0, then 1.25E+3, which prints as "1250". More
				// than two decimal places keep a point, so 1.005 gives "100.5".
				String amountStr = amount.multiply(centsFactor).stripTrailingZeros().toPlainString();
				amountField.setEncoding("ascii");
				// The cent string is passed to Converter.padRight with '0' and width 12.
				amountField.setStringValue(Converter.padRight('0', 12L, amountStr));
				sendFields.put(0xBF1B, amountField);
			}
			return super.serialize();
		} catch (ProtocolException e) {
			throw new ProtocolException(PosProtocolErrorType.SerializePosMessage, e.getMessage(), e);
		}

	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

}
