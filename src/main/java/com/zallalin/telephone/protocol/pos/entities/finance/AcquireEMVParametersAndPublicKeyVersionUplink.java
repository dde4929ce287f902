/*
 * Parses a reply that holds two parameter blocks: AID parameters under tag 0xEF02 and CA public
 * key parameters under tag 0xEF03. The inherited deserialize must run first so that the tag map is
 * filled. Each tag that is present is turned into hex text and stored through its setter. A
 * missing tag leaves its field null, and the setters can also fill either value directly.
 */
package com.zallalin.telephone.protocol.pos.entities.finance;

import com.zallalin.device.protocol.Field;
import com.zallalin.sdk.Converter;
import com.zallalin.telephone.protocol.error.PosProtocolErrorType;
import com.zallalin.telephone.protocol.error.ProtocolException;
import com.zallalin.telephone.protocol.pos.UplinkBaseDeviceProtocolInitiative;

/**
 * 获取EMV参数和公钥版本
 */
public class AcquireEMVParametersAndPublicKeyVersionUplink extends UplinkBaseDeviceProtocolInitiative {
	/**
	 * 银联IC卡参数【0xEF02】
	 */
	private String unionpayAIDParameter;
	/**
	 * 银联CA公钥参数【0xEF03】
	 */
	private String unionpayICCardPubkeyParameter;

	@Override
	public void deserialize(byte[] data) throws ProtocolException {
		try {
			// The two lookups below read this.fields after this base parse has run.
			super.deserialize(data);
			Field unionpayAIDParameter = this.fields.get(0xEF02);
			if (unionpayAIDParameter != null) {
				String value = Converter.bytesToHexStringNoSpace(unionpayAIDParameter.getBytes());
				this.setUnionpayAIDParameter(value);
			}
			// This tag is checked on its own, apart from 0xEF02, so a reply may carry either block
			// alone.
			Field unionpayICCardPubkeyParameter = this.fields.get(0xEF03);
			if (unionpayICCardPubkeyParameter != null) {
				String value = Converter.bytesToHexStringNoSpace(unionpayICCardPubkeyParameter.getBytes());
				this.setUnionpayICCardPubkeyParameter(value);
			}
		} catch (final ProtocolException e) {
			// Only ProtocolException is rewrapped here, under DeserializePosMessage; other
			// exceptions pass through unchanged.
			throw new ProtocolException(PosProtocolErrorType.DeserializePosMessage, e.getMessage(), e);
		}
	}

	public String getUnionpayAIDParameter() {
		return unionpayAIDParameter;
	}

	public String getUnionpayICCardPubkeyParameter() {
		return unionpayICCardPubkeyParameter;
	}

	public void setUnionpayAIDParameter(String unionpayAIDParameter) {
		this.unionpayAIDParameter = unionpayAIDParameter;
	}

	public void setUnionpayICCardPubkeyParameter(String unionpayICCardPubkeyParameter) {
		this.unionpayICCardPubkeyParameter = unionpayICCardPubkeyParameter;
	}
}
