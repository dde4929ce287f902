/*
 * Builds the read-terminal-parameter request, command 0x4 with type 0xFF, which lists the
 * parameter tags to read.
 */
package com.zallalin.telephone.protocol.pos.entities.finance;

import com.zallalin.telephone.protocol.error.PosProtocolErrorType;
import com.zallalin.telephone.protocol.error.ProtocolException;
import com.zallalin.telephone.protocol.pos.DownlinkBaseDeviceProtocolInitiative;

import java.util.List;

/**
 * <p>
 * 读取终端参数
 * </p>
 */
public class ReadTerminalParameterDownlink extends DownlinkBaseDeviceProtocolInitiative {

	private List<Integer> deviceParamterKeyList = null;

	public ReadTerminalParameterDownlink() {
		super();
		setCommandNumber((byte) 0x4);
		setCommandType((byte) 0xFF);
	}

	public List<Integer> getDeviceParamterKeyList() {
		return deviceParamterKeyList;
	}

	/**
	 * Each requested key goes into sendFields with a null value, so the request names tags without
	 * carrying data, and a null list sends none. ReadTerminalParameterUplink decodes only the keys
	 * it is given, so the reply parser needs the same list.
	 */
	@Override
	public byte[] serialize() throws ProtocolException {
		try {
			if (deviceParamterKeyList != null) {
				for (int i = 0, l = deviceParamterKeyList.size(); i < l; i++) {
					sendFields.put(deviceParamterKeyList.get(i), null);
				}
			}
			return super.serialize();
		} catch (ProtocolException e) {
			throw new ProtocolException(PosProtocolErrorType.SerializePosMessage, e.getMessage(), e);
		}

	}

	public void setDeviceParamterKeyList(List<Integer> deviceParamterKeyList) {
		this.deviceParamterKeyList = deviceParamterKeyList;
	}

}
