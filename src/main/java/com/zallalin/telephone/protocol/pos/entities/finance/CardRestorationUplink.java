/*
 * Decodes the card reset reply. After the base class parses the bytes into tagged fields, the raw
 * bytes of field 0xBF11 are kept as the source data package, whereas the power-on reply turns them
 * into hex text.
 */
package com.zallalin.telephone.protocol.pos.entities.finance;

import com.zallalin.device.protocol.Field;
import com.zallalin.telephone.protocol.error.PosProtocolErrorType;
import com.zallalin.telephone.protocol.error.ProtocolException;
import com.zallalin.telephone.protocol.pos.UplinkBaseDeviceProtocolInitiative;
import com.zallalin.telephone.protocol.pos.entity.IcCardStateType;

/// <summary> 卡复位 </summary>
public class CardRestorationUplink extends UplinkBaseDeviceProtocolInitiative {

	/// <summary> 返回源数据包 </summary>
	private byte[] sourceDataPackage =null;

	/// <summary> 获取 IC卡状态 </summary>
	private IcCardStateType icCardState;

	/// <inheritdoc /> 
	@Override
	public void deserialize(byte[] datas) throws ProtocolException {
		try {
			super.deserialize(datas);

			Field field;
			field = this.fields.get(0xBF11);
			// The array from getBytes is stored as it is, with no conversion. If 0xBF11 is absent,
			// the previous value remains, which is null on a new object.
			if (field != null) this.setSourceDataPackage(field.getBytes());

		} catch (ProtocolException ex) {
			throw new ProtocolException(PosProtocolErrorType.DeserializePosMessage, ex.getMessage(), ex);
		}
	}

	/// <summary> 获取 IC卡状态 </summary>
	public IcCardStateType getIcCardState() {
		// deserialize never fills this value; it holds only what setIcCardState stored.
		return icCardState;
	}

	/// <summary> 获取源数据包 </summary>
	public byte[] getSourceDataPackage() {
		return sourceDataPackage;
	}

	/// <summary> 设置 IC卡状态 </summary>
	public void setIcCardState(IcCardStateType value) {
		icCardState = value;
	}

	/// <summary> 设置源数据包 </summary>
	public void setSourceDataPackage(byte[] value) {
		sourceDataPackage = value;
	}

}
