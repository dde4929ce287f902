/*
 * Parses the read-terminal-parameter reply into a map from tag to text value. The key list given
 * to the constructor, or later through the setter, decides which tags are read, so it must be in
 * place before deserialize is called.
 */
package com.zallalin.telephone.protocol.pos.entities.finance;

import com.zallalin.device.protocol.Field;
import com.zallalin.telephone.protocol.error.PosProtocolErrorType;
import com.zallalin.telephone.protocol.error.ProtocolException;
import com.zallalin.telephone.protocol.pos.UplinkBaseDeviceProtocolInitiative;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * 读取终端参数
 * </p>
 * 
 */
public class ReadTerminalParameterUplink extends UplinkBaseDeviceProtocolInitiative {

	/**
	 * Rebuilt as a new HashMap on every deserialize call when a key list is present, and left
	 * unchanged (initially null) when the list is null.
	 */
	private Map<Integer, String> deviceParamterList = null;

	private List<Integer> deviceParamterKeyList = null;

	public ReadTerminalParameterUplink(List<Integer> deviceParamterKeyList) {
		super();
		this.deviceParamterKeyList = deviceParamterKeyList;
	}

	@Override
	public void deserialize(byte[] inputBuff) throws ProtocolException {
		try {
			super.deserialize(inputBuff);
			if (deviceParamterKeyList != null) {
				this.deviceParamterList = new HashMap<Integer, String>();
				for (int i = 0, l = deviceParamterKeyList.size(); i < l; i++) {
					int key = deviceParamterKeyList.get(i).intValue();
					// Keys absent from the reply are left out of the map, so a requested key may
					// have no entry.
					Field deviceParamterField = receiveFields.get(key);
					if (deviceParamterField != null) {
						deviceParamterField.setEncoding("ascii");
						// Every value is decoded as ASCII except key 44809, which is switched to
						// GBK before getStringValue reads it.
						if (44809 == key) {
							deviceParamterField.setEncoding("gbk");
						}
						deviceParamterList.put(key, deviceParamterField.getStringValue());
					}
				}
			}
		} catch (ProtocolException e) {
			throw new ProtocolException(PosProtocolErrorType.DeserializePosMessage, e.getMessage(), e);
		}

	}

	public Map<Integer, String> getDeviceParamterList() {
		return deviceParamterList;
	}

	public void setDeviceParamterKeyList(List<Integer> deviceParamterKeyList) {
		this.deviceParamterKeyList = deviceParamterKeyList;
	}
}
