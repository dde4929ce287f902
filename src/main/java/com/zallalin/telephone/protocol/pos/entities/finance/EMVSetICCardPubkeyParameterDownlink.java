/*
 * Builds the command 0x51 downlink that loads a card or certification-authority public key record
 * into the terminal. serialize puts the operation type as one byte under tag 0xEF01 and the key
 * record, decoded from hex, under tag 0xEF03. It then lets the base class frame sendFields. A null
 * value is left out of the message.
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
 * EMV参数设置指令，设置卡公钥、认证中心公钥
 */
public class EMVSetICCardPubkeyParameterDownlink extends
		DownlinkBaseDeviceProtocolInitiative {

	private EMVParameterOperaterType emvParameterOperationType;//操作类型
	/**
	 * Hex text for the whole public key record, decoded by Converter.hexStringToByte during
	 * serialize.
	 */
	private String unionpayICCardPubkeyParameter = null;//IC卡公钥参数,用十六进制字符串表示

	public EMVSetICCardPubkeyParameterDownlink() {
		super();
		this.setCommandNumber((byte) 0x51);
		this.setCommandType((byte)0xFF);
	}

	public EMVParameterOperaterType getEmvParameterOperationType() {
		return emvParameterOperationType;
	}

	public String getUnionpayICCardPubkeyParameter() {
		return unionpayICCardPubkeyParameter;
	}

	@Override
	public byte[] serialize() throws ProtocolException {
		try {

			// Only null is checked here, unlike the AID command, so an empty string is still
			// handed to hexStringToByte and sent as tag 0xEF03.
			if (unionpayICCardPubkeyParameter != null) {
				byte[] bts = Converter.hexStringToByte(unionpayICCardPubkeyParameter);

				FieldImpl fieldImpl = new FieldImpl(bts);
				sendFields.put(0xEF03, fieldImpl);
			}
			if (emvParameterOperationType != null) {
				// The cast keeps only the low 8 bits of value(), so the operation code is sent as
				// a single byte.
				FieldImpl fieldImpl = new FieldImpl((byte)emvParameterOperationType.value());
				sendFields.put(0xEF01, fieldImpl);
			}

			// The base serializer frames the collected tags under command 0x51 and type 0xFF.
			return super.serialize();
		} catch (ProtocolException e) {
			// Any ProtocolException from framing is rethrown as SerializePosMessage, with the
			// original as its cause.
			throw new ProtocolException(ProtocolErrorCode.SerializePosMessage,
					e.getMessage(), e);
		}
	}

	public void setEmvParameterOperationType(EMVParameterOperaterType emvParameterOperationType) {
		this.emvParameterOperationType = emvParameterOperationType;
	}

	

	public void setUnionpayICCardPubkeyParameter(String unionpayICCardPubkeyParameter) {
		this.unionpayICCardPubkeyParameter = unionpayICCardPubkeyParameter;
	}

	

}
