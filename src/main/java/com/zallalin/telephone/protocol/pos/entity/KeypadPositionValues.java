/*
 * Maps the key byte reported by the POS keypad to constants. fromValue does a linear scan and
 * throws IllegalArgumentException for unlisted bytes, and value returns the raw byte.
 */
package com.zallalin.telephone.protocol.pos.entity;

/**
 * 
 * 键盘位置枚举
 */
public enum KeypadPositionValues {
	/**
	 * 0x00 is the byte ShowMessagesUplink holds when no key tag arrives.
	 */
	NoKeypad((byte) 0x00),// 无按键
	/**
	 * The digit codes 0x30 to 0x39 are the ASCII characters '0' to '9'; for example 0x35 is '5'.
	 */
	ZeroKeys((byte) 0x30), // 数字按键值范围 0 ~ 9
	OneKeys((byte) 0x31), // 数字按键值范围 0 ~ 9
	TwoKeys((byte) 0x32), // 数字按键值范围 0 ~ 9
	ThreeKeys((byte) 0x33), // 数字按键值范围 0 ~ 9
	FourKeys((byte) 0x34), // 数字按键值范围 0 ~ 9
	FiveKeys((byte) 0x35), // 数字按键值范围 0 ~ 9
	SixKeys((byte) 0x36), // 数字按键值范围 0 ~ 9
	SevenxKeys((byte) 0x37), // 数字按键值范围 0 ~ 9
	EightKeys((byte) 0x38), // 数字按键值范围 0 ~ 9
	NineKeys((byte) 0x39), // 数字按键值范围 0 ~ 9
	FunctionKeys((byte) 0x15), // 功能键
	CancelKeys((byte) 0x1B), // 取消键
	ClearKeys((byte) 0x2E), // 清除键
	ConfirmKeys((byte) 0x0D); // 确认键

	private final byte code;

	private KeypadPositionValues(byte code) {
		this.code = code;
	}

	public static KeypadPositionValues fromValue(byte code) {
		for (KeypadPositionValues value : KeypadPositionValues.values()) {
			if (value.code == code) {
				return value;
			}
		}

		throw new IllegalArgumentException(code + "");
	}

	/**
	 * Unlike the other code enums, this returns a byte rather than an int.
	 */
	public byte value() {
		return code;
	}
}
