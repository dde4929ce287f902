/*
 * Maps the one-byte MAC algorithm selector to its two constants. fromValue throws
 * IllegalArgumentException for any other byte.
 */
package com.zallalin.telephone.protocol.pos.entity;

/**
 * MAC算法类型
 * 
 */
public enum MacArithmeticType {
	ECB((byte) 0x01), // ECB算法
	X919((byte) 0x02); // X9.19算法

	private final byte code;

	private MacArithmeticType(byte code) {
		this.code = code;
	}

	public static MacArithmeticType fromValue(byte code) {
		for (MacArithmeticType value : MacArithmeticType.values()) {
			if (value.code == code) {
				return value;
			}
		}

		throw new IllegalArgumentException(code + "");
	}

	/**
	 * Widens the byte to int; both codes are positive, so they come back as 1 and 2.
	 */
	public int value() {
		return code;
	}
}
