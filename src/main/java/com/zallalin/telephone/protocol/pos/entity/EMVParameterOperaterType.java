/*
 * Maps the one-byte EMV parameter operation code to constants. fromValue does a linear scan and
 * throws IllegalArgumentException for unknown bytes.
 */
package com.zallalin.telephone.protocol.pos.entity;

/**
 * EMV参数操作指令类型 EMV参数操作码枚举
 * 
 */
public enum EMVParameterOperaterType {
	AddOneAid((byte) 0x00), // 添加一个AID
	DeleteOneAid((byte) 0x01), // 删除一个AID
	/**
	 * No constant uses 0x02, so fromValue((byte) 2) throws.
	 */
	ClearTerminalAid((byte) 0x03); // 清除终端AID

	private final byte code;

	private EMVParameterOperaterType(byte code) {
		this.code = code;
	}

	public static EMVParameterOperaterType fromValue(byte code) {
		for (EMVParameterOperaterType value : EMVParameterOperaterType.values()) {
			if (value.code == code) {
				return value;
			}
		}

		throw new IllegalArgumentException(code + "");
	}

	public int value() {
		return code;
	}
}
