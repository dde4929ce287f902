/*
 * Parses the reply carrying IC card transaction results. The base deserialize fills receiveFields.
 * The bytes of tag 0xff11 then become the application ciphertext, and those of tag 0xff12 the
 * script processing results, each as hex text without separators. Parse failures are rethrown as
 * DeserializePosMessage errors.
 */
package com.zallalin.telephone.protocol.pos.entities.finance;

import com.zallalin.device.protocol.Field;
import com.zallalin.sdk.Converter;
import com.zallalin.telephone.protocol.error.PosProtocolErrorType;
import com.zallalin.telephone.protocol.error.ProtocolException;
import com.zallalin.telephone.protocol.pos.UplinkBaseDeviceProtocolInitiative;

/**
 * <p>
 * 读取IC卡交易结果信息
 * </p>
 * 
 */
public class ReadICCardTransactionResultInfoUplink extends UplinkBaseDeviceProtocolInitiative {

	private String applicationCiphertextData = null;

	private String scriptdDataProcessingResults = null;

	public ReadICCardTransactionResultInfoUplink() {
		super();
	}

	/**
	 * No setter is called for an absent tag, so the matching property keeps its previous value. On
	 * a fresh instance a null getter result means the reply lacked that tag.
	 */
	@Override
	public void deserialize(byte[] inputBuff) throws ProtocolException {
		try {
			super.deserialize(inputBuff);
			Field applicationCiphertextDataField = receiveFields.get(0xff11);
			if (applicationCiphertextDataField != null) {
				setApplicationCiphertextData(Converter.bytesToHexStringNoSpace(applicationCiphertextDataField.getBytes()));
			}
			Field scriptdDataProcessingResultsField = receiveFields.get(0xff12);
			if (scriptdDataProcessingResultsField != null) {
				setScriptdDataProcessingResults(Converter.bytesToHexStringNoSpace(scriptdDataProcessingResultsField.getBytes()));
			}
		} catch (ProtocolException e) {
			throw new ProtocolException(PosProtocolErrorType.DeserializePosMessage, e.getMessage(), e);
		}

	}

	public String getApplicationCiphertextData() {
		return applicationCiphertextData;
	}

	public String getScriptdDataProcessingResults() {
		return scriptdDataProcessingResults;
	}

	public void setApplicationCiphertextData(String applicationCiphertextData) {
		this.applicationCiphertextData = applicationCiphertextData;
	}

	public void setScriptdDataProcessingResults(String scriptdDataProcessingResults) {
		this.scriptdDataProcessingResults = scriptdDataProcessingResults;
	}
}
