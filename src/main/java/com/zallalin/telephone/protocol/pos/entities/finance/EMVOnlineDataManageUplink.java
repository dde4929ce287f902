/*
 * Parses the device's reply to the online EMV data exchange. deserialize first lets the base class
 * split the message into receivedFields keyed by tag, and then reads five optional tags. The
 * one-byte result at 0xEF06 becomes an EMVHandleResultCode. The bytes of 0xFF0A, 0xFF0E and 0xFF0F
 * become hex strings with no spaces, and the bytes of 0xEF13 are kept as they are. A tag that is
 * absent leaves its field null.
 */
package com.zallalin.telephone.protocol.pos.entities.finance;

import com.zallalin.device.protocol.Field;
import com.zallalin.sdk.Converter;
import com.zallalin.telephone.protocol.error.ProtocolException;
import com.zallalin.telephone.protocol.error.ProtocolErrorCode;
import com.zallalin.telephone.protocol.pos.UplinkBaseDeviceProtocolInitiative;
import com.zallalin.telephone.protocol.pos.entity.EMVHandleResultCode;

/**
 * 设备返回数据<br>
 * EMV在线数据上送指令，提供给EMV过程中的必要的后台校验数据
 */
public class EMVOnlineDataManageUplink extends UplinkBaseDeviceProtocolInitiative {

	/**
	 * Stays null when tag 0xEF06 is missing, so callers must check for null before they switch on
	 * it.
	 */
	private EMVHandleResultCode emvManageResultCode;//实际EMV处理结果
	private String tcAndScriptExecuteResult = null;//第二次交易TC以及脚本执行结果
	private String scriptExecuteResult = null;// 脚本执行结果
	private String notifyTransactionAndReverse = null;//通知交易以及冲正的后台应答码
	/**
	 * Holds the array that field.getBytes() returned, with no copy made here, so changing it from
	 * outside changes what this object reports.
	 */
	private byte[] icCardExtensionField= null;// 卡组织扩展域,的FieldImpl的getBytes值


	@Override
	public void deserialize(byte[] messageBuff) throws ProtocolException {
		try {
			// This must run before any lookup, because it is what fills receivedFields; if it is
			// skipped, every get returns nothing.
			super.deserialize(messageBuff);

			Field field = receivedFields.get(0xef06);
			if (field != null) {
				// Only the single byte from getByteValue is passed to
				// EMVHandleResultCode.fromValue, which decides the enum constant.
				setEmvManageResultCode(EMVHandleResultCode.fromValue(field.getByteValue()));
			}
			
			//第二次交易TC以及脚本执行结果
			field = receivedFields.get(0xFF0A);
			if (field != null) {
				// Each byte becomes two hex characters with no separator, so a two-byte field
				// gives a four-character string.
				setTcAndScriptExecuteResult(Converter.bytesToHexStringNoSpace(field.getBytes()));
			}

			//脚本执行结果
			field = receivedFields.get(0xFF0E);
			if (field != null) {
				setScriptExecuteResult(Converter.bytesToHexStringNoSpace(field.getBytes()));
			}
			
			//通知交易以及冲正的后台应答码
			field = receivedFields.get(0xFF0F);
			if (field != null) {
				setNotifyTransactionAndReverse(Converter.bytesToHexStringNoSpace(field.getBytes()));
			}
			
			//卡组织扩展域
			field = receivedFields.get(0xEF13);
			if (field != null) {
				// Unlike the three results above, this one is stored as raw bytes with no hex
				// conversion.
				setIcCardExtensionField(field.getBytes());
			}
		} catch (ProtocolException e) {
			// Any ProtocolException from the base parse or the field reads is rethrown as
			// DeserializePosMessage, with the original as its cause.
			throw new ProtocolException(ProtocolErrorCode.DeserializePosMessage,
					e.getMessage(), e);
		}
	}

	public EMVHandleResultCode getEmvManageResultCode() {
		return emvManageResultCode;
	}

	public byte[] getIcCardExtensionField() {
		return icCardExtensionField;
	}


	public String getNotifyTransactionAndReverse() {
		return notifyTransactionAndReverse;
	}



	public String getScriptExecuteResult() {
		return scriptExecuteResult;
	}


	public String getTcAndScriptExecuteResult() {
		return tcAndScriptExecuteResult;
	}




	public void setEmvManageResultCode(EMVHandleResultCode emvManageResultCode) {
		this.emvManageResultCode = emvManageResultCode;
	}

	public void setIcCardExtensionField(byte[] icCardExtensionField) {
		this.icCardExtensionField = icCardExtensionField;
	}


	public void setNotifyTransactionAndReverse(String notifyTransactionAndReverse) {
		this.notifyTransactionAndReverse = notifyTransactionAndReverse;
	}



	public void setScriptExecuteResult(String scriptExecuteResult) {
		this.scriptExecuteResult = scriptExecuteResult;
	}



	public void setTcAndScriptExecuteResult(String tcAndScriptExecuteResult) {
		this.tcAndScriptExecuteResult = tcAndScriptExecuteResult;
	}
	
	
}
