/*
 * Decodes the reply to the card power-on command. The base class first parses the bytes into
 * tagged fields, then the bytes of field 0xBF11 are kept as a hex string with no spaces.
 */
package com.zallalin.telephone.protocol.pos.entities.finance;

import com.zallalin.device.protocol.Field;
import com.zallalin.sdk.Converter;
import com.zallalin.telephone.protocol.error.PosProtocolErrorType;
import com.zallalin.telephone.protocol.error.ProtocolException;
import com.zallalin.telephone.protocol.pos.UplinkBaseDeviceProtocolInitiative;

/// <summary> 卡上电 </summary>
public class CardElectricPowerOnUplink extends UplinkBaseDeviceProtocolInitiative {

	/// <summary> 返回数据包串 </summary>
	private String resultDataPackage=null;

	/// <inheritdoc /> 
	@Override
	public void deserialize(byte[] datas) throws ProtocolException {

		try {
			super.deserialize(datas);

			Field field;
			field = this.fields.get(0xBF11);
			// When the reply has no 0xBF11 field, the result keeps its previous value, which is
			// null on a new object.
			if (field != null) this.setResultDataPackage(Converter.bytesToHexStringNoSpace(field.getBytes()));

		} catch (ProtocolException ex) {
			// Parse errors are rethrown as DeserializePosMessage, keeping the message and cause.
			throw new ProtocolException(PosProtocolErrorType.DeserializePosMessage, ex.getMessage(), ex);
		}
	}

	/// <summary> 获取结果数据包串 </summary>
	public String getResultDataPackage() {
		return resultDataPackage;
	}

	/// <summary> 设置结果数据包串 </summary>
	public void setResultDataPackage(String value) {
		resultDataPackage = value;
	}


}
