/*
 * Decodes the data security management reply. The base class parses the bytes into tagged fields,
 * then fields 0xBF10 and 0xBF11 become the source and result packages, each as a hex string with
 * no spaces.
 */
package com.zallalin.telephone.protocol.pos.entities.finance;

import com.zallalin.device.protocol.Field;
import com.zallalin.sdk.Converter;
import com.zallalin.telephone.protocol.error.PosProtocolErrorType;
import com.zallalin.telephone.protocol.error.ProtocolException;
import com.zallalin.telephone.protocol.pos.UplinkBaseDeviceProtocolInitiative;

/// <summary> 数据安全管理 </summary>
public class DataSafeManageUplink extends UplinkBaseDeviceProtocolInitiative {

	/// <summary> 源数据包 </summary>
	private String sourceDataPackage =null;
	/// <summary> 返回数据包 </summary>
	private String resultDataPackage =null;

	/// <inheritdoc /> 
	@Override
	public void deserialize(byte[] datas) throws ProtocolException {
		try {
		super.deserialize(datas);

		Field field;
		// Each tag is read on its own. A missing tag leaves its property at its previous value,
		// null on a new object, while the other tag may still be set.
		field = this.fields.get(0xBF10);
		if (field != null) this.setSourceDataPackage(Converter.bytesToHexStringNoSpace(field.getBytes()));

        field = this.fields.get(0xBF11);
		if (field != null) this.setResultDataPackage(Converter.bytesToHexStringNoSpace(field.getBytes()));
		} catch (ProtocolException ex) {
			// Base parsing errors are rethrown as DeserializePosMessage.
			throw new ProtocolException(PosProtocolErrorType.DeserializePosMessage, ex.getMessage(), ex);
		}
	}

	/// <summary> 获取返回数据包 </summary>
	public String getResultDataPackage() {
		return resultDataPackage;
	}

	/// <summary> 获取源数据包 </summary>
	public String getSourceDataPackage() {
		return sourceDataPackage;
	}

	/// <summary> 设置返回数据包 </summary>
	public void setResultDataPackage(String value) {
		resultDataPackage = value;
	}

	/// <summary> 设置源数据包 </summary>
	public void setSourceDataPackage(String value) {
		sourceDataPackage = value;
	}

}
