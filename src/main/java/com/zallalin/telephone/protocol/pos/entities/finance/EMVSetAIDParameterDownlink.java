/*
 * Builds the command 0x50 downlink that sends one AID parameter record to the terminal, together
 * with an operation type. serialize puts the operation type as one byte under tag 0xEF01, and the
 * AID parameter, decoded from hex, under tag 0xEF02. It then lets the base class frame sendFields.
 * A value that is unset is left out of the message.
 */
package com.zallalin.telephone.protocol.pos.entities.finance;

import com.zallalin.device.protocol.FieldImpl;
import com.zallalin.sdk.Converter;
import com.zallalin.telephone.protocol.error.ProtocolException;
import com.zallalin.telephone.protocol.error.ProtocolErrorCode;
import com.zallalin.telephone.protocol.pos.DownlinkBaseDeviceProtocolInitiative;
import com.zallalin.telephone.protocol.pos.entity.EMVParameterOperaterType;

/**
 * EMV参数管理<br>
 * EMV参数设置指令，设置AID应用程序标识和标识应用程序的其它关联数据
 */
public class EMVSetAIDParameterDownlink extends
		DownlinkBaseDeviceProtocolInitiative {

	private EMVParameterOperaterType emvParameterOperationType;//操作类型
	/**
	 * Hex text holding the whole AID parameter record; a null or "" value is left out of the
	 * message.
	 */
	private String unionpayAIDParameter = null;//基本应用程序标识,用十六进制字符串表示

	public EMVSetAIDParameterDownlink() {
		super();
		this.setCommandNumber((byte) 0x50);
		this.setCommandType((byte)0xFF);
	}

	public EMVParameterOperaterType getEmvParameterOperationType() {
		return emvParameterOperationType;
	}

	public String getUnionpayAIDParameter() {
		return unionpayAIDParameter;
	}

	@Override
	public byte[] serialize() throws ProtocolException {
		try {
			// The empty-string check means "" is treated the same as null, so no 0xEF02 tag is
			// written.
			if (unionpayAIDParameter != null && !("".equals(unionpayAIDParameter))) {
				byte[] bts = Converter.hexStringToByte(unionpayAIDParameter);

				FieldImpl fieldImpl = new FieldImpl(bts);
				sendFields.put(0xEF02, fieldImpl);
			}
			if (emvParameterOperationType != null) {
				// The cast keeps only the low 8 bits of value(), so the operation code goes on the
				// wire as exactly one byte.
				FieldImpl fieldImpl = new FieldImpl((byte)emvParameterOperationType.value());
				sendFields.put(0xEF01, fieldImpl);
			}

			// The base serializer frames whatever tags are now in sendFields, using command 0x50
			// and type 0xFF.
			return super.serialize();
		} catch (ProtocolException e) {
			// Base framing errors are rethrown as SerializePosMessage, with the original exception
			// kept as the cause.
			throw new ProtocolException(ProtocolErrorCode.SerializePosMessage,
					e.getMessage(), e);
		}
	}

	public void setEmvParameterOperationType(EMVParameterOperaterType emvParameterOperationType) {
		this.emvParameterOperationType = emvParameterOperationType;
	}

	public void setUnionpayAIDParameter(String unionpayAIDParameter) {
		this.unionpayAIDParameter = unionpayAIDParameter;
	}


}
