/*
 * Maps the one-byte display mode to its two constants. fromValue throws IllegalArgumentException
 * for any other byte.
 */
package com.zallalin.telephone.protocol.pos.entity;

/**
 * 显示模式枚举
 * 
 */
public enum ShowPatternValue {
	WaitingBbuttonBack((byte) 0x01), // 等待按任意键返回
	ReturnInTime((byte) 0x02); // 定时返回

	private final byte code;

	private ShowPatternValue(byte code) {
		this.code = code;
	}

	public static ShowPatternValue fromValue(byte code) {
		for (ShowPatternValue value : ShowPatternValue.values()) {
			if (value.code == code) {
				return value;
			}
		}

		throw new IllegalArgumentException(code + "");
	}

	/**
	 * Widens the byte to int, returning 1 or 2.
	 */
	public int value() {
		return code;
	}
}
