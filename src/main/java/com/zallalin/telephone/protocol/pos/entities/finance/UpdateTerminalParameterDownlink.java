/*
 * Builds the downlink command (number 0x03, type 0xFF) that pushes terminal parameters to the POS
 * device. The caller sets the string fields and, if needed, a map of extra tags. serialize turns
 * each usable value into an ASCII Field in sendFields and then calls the base serialize to produce
 * the bytes. A ProtocolException is rethrown with the SerializePosMessage type.
 */
package com.zallalin.telephone.protocol.pos.entities.finance;

import com.zallalin.device.protocol.Field;
import com.zallalin.device.protocol.FieldImpl;
import com.zallalin.telephone.protocol.error.PosProtocolErrorType;
import com.zallalin.telephone.protocol.error.ProtocolException;
import com.zallalin.telephone.protocol.pos.DownlinkBaseDeviceProtocolInitiative;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * POS机参数更新下行
 *
 */
public class UpdateTerminalParameterDownlink extends
		DownlinkBaseDeviceProtocolInitiative {

	/**
	 * Each tagged field is sent only when StringUtils.isEmpty returns false for it. A null field is
	 * never sent.
	 */
	private String serialNumber; // 设备序列号  Tag：48903
	private String terminalTime; // 终端时间  Tag：48910
	private String merchantNumber;// 商户号   Tag：48901		 
	private String terminalNumber;// 终端号   Tag：48902  
	private String merchantName; // 商户名称(ascii码)  Tag：48915
	/**
	 * Extra parameters keyed by tag. Null means none are sent. Entries with key -1 or an empty
	 * value are skipped, and tag 44809 alone is encoded as GBK.
	 */
	private Map<Integer, String> deviceParamterMap = null;

	/**
	 * The command number and type are fixed here, so every instance carries them before serialize
	 * is called.
	 */
	public UpdateTerminalParameterDownlink() {
		super();
		this.setCommandNumber((byte) 0x03);
		this.setCommandType((byte) 0xFF);
	}

	public Map<Integer, String> getDeviceParamterMap() {
		return deviceParamterMap;
	}

	public String getMerchantName() {
		return merchantName;
	}

	public String getMerchantNumber() {
		return merchantNumber;
	}


	public String getSerialNumber() {
		return serialNumber;
	}

	public String getTerminalNumber() {
		return terminalNumber;
	}

	public String getTerminalTime() {
		return terminalTime;
	}

	/**
	 * Fixed fields are put before the map entries. A map entry with key 48901 therefore replaces
	 * the merchant number field, because the later put wins.
	 */
	@Override
	public byte[] serialize() throws ProtocolException {
		try {
			// 设备终端时间参数处理
			if (!StringUtils.isEmpty(terminalTime)) {
				Field f = new FieldImpl(terminalTime);
				f.setEncoding("ascii");

				sendFields.put(48910, f);
			}
			// 商户号参数处理
			if (!StringUtils.isEmpty(merchantNumber)) {
				Field f = new FieldImpl(merchantNumber);
				f.setEncoding("ascii");

				sendFields.put(48901, f);
			}
			// 终端号处理
			if (!StringUtils.isEmpty(terminalNumber)) {
				Field f = new FieldImpl(terminalNumber);
				f.setEncoding("ascii");
				sendFields.put(48902, f);
			}

			// 设备终端序列号处理
			if (!StringUtils.isEmpty(serialNumber)) {
				Field f = new FieldImpl(serialNumber);
				f.setEncoding("ascii");
				sendFields.put(48903, f);
			}

			// 商户名称参数处理
			if (!StringUtils.isEmpty(merchantName)) {
				Field f = new FieldImpl(merchantName);
				f.setEncoding("ascii");
				sendFields.put(48915, f);
			}

			// 其他参数处理
			if (deviceParamterMap != null) {
				for (Map.Entry<Integer, String> e : deviceParamterMap
						.entrySet()) {
					// The key is unboxed to int, so a null key in the map throws
					// NullPointerException here.
					int key = e.getKey();
					String value = e.getValue();
					if (!StringUtils.isEmpty(value)) {
						// A key of -1 is dropped even when its value is non-empty.
						if (key != -1) {
							Field f = new FieldImpl(value);
							f.setEncoding("ascii");
							// The encoding is first set to ASCII and then switched to GBK only for
							// tag 44809.
							if (44809 == key)
								f.setEncoding("gbk");
							sendFields.put(key, f);
						}
					}
				}
			}

			// This must come after all the puts, since the base class builds the message from
			// sendFields.
			return super.serialize();
		} catch (ProtocolException e) {
			throw new ProtocolException(
					PosProtocolErrorType.SerializePosMessage, e.getMessage(), e);
		}
	}

	public void setDeviceParamterMap(Map<Integer, String> deviceParamterMap) {
		this.deviceParamterMap = deviceParamterMap;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	public void setMerchantNumber(String merchantNumber) {
		this.merchantNumber = merchantNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public void setTerminalNumber(String terminalNumber) {
		this.terminalNumber = terminalNumber;
	}

	public void setTerminalTime(String terminalTime) {
		this.terminalTime = terminalTime;
	}

}
