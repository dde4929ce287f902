/*
 * Parses a terminal reply. deserialize requires at least 3 bytes and reads the third byte as the
 * return code. Any code other than PosResponseCode.TradeSuccess is thrown as a ProtocolException,
 * carrying its text from the error table. Otherwise it decodes the remaining bytes as TLV and
 * replaces the contents of the shared field map with them.
 */
package com.zallalin.telephone.protocol.pos;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import com.zallalin.device.protocol.Field;
import com.zallalin.device.protocol.TlvSerializer;
import com.zallalin.telephone.protocol.error.PosProtocolErrorType;
import com.zallalin.telephone.protocol.error.ProtocolException;
import com.zallalin.telephone.protocol.pos.entity.PosResponseCode;

/**
 * 上行应答(终端返回)的基类。<br>
 * 报文：命令号(1字节) + 命令类型(1字节) + 返回码(1字节，见PosResponseCode) + 各数据域的TLV
 */
public class UplinkBaseDeviceProtocolInitiative {

	/** 收到的数据域，四个名字是同一个表 */
	protected final Map<Integer, Field> fields = new HashMap<Integer, Field>();
	/**
	 * Aliases of the one field map; reading any of them shows the last successful parse.
	 */
	protected final Map<Integer, Field> receivedFields = fields;
	protected final Map<Integer, Field> receiveFields = fields;
	protected final Map<Integer, Field> uplinkFields = fields;

	/**
	 * 返回码不是成功或数据域格式不对时抛出ProtocolException
	 */
	public void deserialize(byte[] data) throws ProtocolException {
		// Without the command number, command type and return code bytes there is nothing to
		// check.
		if (data == null || data.length < 3) {
			throw new ProtocolException(PosProtocolErrorType.DeserializePosMessage, "应答数据长度不足", null);
		}
		// The mask turns a byte such as 0xF0 into 240 instead of -16.
		int responseCode = data[2] & 0xFF;
		if (responseCode != PosResponseCode.TradeSuccess) {
			// A code missing from the table falls back to a generic message with the code in
			// decimal.
			String text = PosResponseCode.getErrorCodeTable().get(responseCode);
			throw new ProtocolException(PosProtocolErrorType.DeserializePosMessage,
					text != null ? text : "未知的返回码" + responseCode, null);
		}
		try {
			// A reply of exactly 3 bytes gives an empty range and therefore an empty field map.
			Map<Integer, Field> received = TlvSerializer.deserialize(Arrays.copyOfRange(data, 3, data.length));
			// The map is cleared only after decoding succeeds, so a malformed or refused reply
			// leaves the previous fields in place.
			fields.clear();
			fields.putAll(received);
		} catch (IllegalArgumentException e) {
			throw new ProtocolException(PosProtocolErrorType.DeserializePosMessage, e.getMessage(), e);
		}
	}
}
