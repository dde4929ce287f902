/*
 * Builds the outbound result-feedback message sent to the POS terminal, using command number 0xF0
 * and type 0xFF. It carries an optional hex result package, an optional operation step and a
 * response code. Callers fill the fields through the setters and then call serialize, which puts
 * each non-null value into the inherited sendFields under its tag and then hands off to the base
 * encoder.
 */
package com.zallalin.telephone.protocol.pos.entities.finance;

import com.zallalin.device.protocol.FieldImpl;
import com.zallalin.sdk.Converter;
import com.zallalin.telephone.protocol.error.PosProtocolErrorType;
import com.zallalin.telephone.protocol.error.ProtocolException;
import com.zallalin.telephone.protocol.pos.DownlinkBaseDeviceProtocolInitiative;
import com.zallalin.telephone.protocol.pos.entity.PosCurrentOperationStepType;

/**
 * <p>
 * 处理结果返回
 * </p>
 */
public class ProcessFeedbackDownlink extends DownlinkBaseDeviceProtocolInitiative {

	private PosCurrentOperationStepType currentOperationSteps;

	private String resultDataPackage = null;

	/**
	 * Defaults to "00", so tag 2 is sent unless a caller explicitly sets this to null.
	 */
	private String responseCode = "00";

	public ProcessFeedbackDownlink() {
		super();
		setCommandNumber((byte) 0xF0);
		setCommandType((byte) 0xFF);
	}

	public PosCurrentOperationStepType getCurrentOperationSteps() {
		return currentOperationSteps;
	}

	public String getResponseCode() {
		return responseCode;
	}

	public String getResultDataPackage() {
		return resultDataPackage;
	}

	/**
	 * The fields are put into sendFields before super.serialize is called so that they reach the
	 * encoded output. Any ProtocolException is rethrown with the SerializePosMessage type, keeping
	 * the original message and cause.
	 */
	@Override
	public byte[] serialize() throws ProtocolException {
		try {

			if (this.resultDataPackage != null) {
				// The package is held as hex text and converted back to raw bytes for tag 0xbf11.
				byte[] packBuf = Converter.hexStringToByte(resultDataPackage);
				FieldImpl packBufField = new FieldImpl(packBuf);
				sendFields.put(0xbf11, packBufField);
			}

			if (this.currentOperationSteps != null) {
				// Only the low 8 bits of the enum's value() are sent, as a one-byte field under
				// tag 9.
				FieldImpl currentOperationStepsField = new FieldImpl((byte) currentOperationSteps.value());
				sendFields.put(9, currentOperationStepsField);
			}

	        if (this.responseCode != null) {
	            FieldImpl responseCodeField = new FieldImpl(responseCode);
	            // The response code is sent as ASCII text, so "00" goes out as two characters.
	            responseCodeField.setEncoding("ascii");
	            sendFields.put(2, responseCodeField);
	        }

			return super.serialize();
		} catch (ProtocolException e) {
			throw new ProtocolException(PosProtocolErrorType.SerializePosMessage, e.getMessage(), e);
		}

	}

	public void setCurrentOperationSteps(PosCurrentOperationStepType currentOperationSteps) {
		this.currentOperationSteps = currentOperationSteps;
	}

	public void setResponseCode(String responseCode) {
		this.responseCode = responseCode;
	}

	public void setResultDataPackage(String resultDataPackage) {
		this.resultDataPackage = resultDataPackage;
	}

}
