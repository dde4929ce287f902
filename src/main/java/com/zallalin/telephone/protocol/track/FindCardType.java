/*
 * Card kinds to search for; the single constant's 0x07 is 0x01 | 0x02 | 0x04.
 */
package com.zallalin.telephone.protocol.track;

/**
 * 寻卡类型，按位组合：磁条卡 0x01，接触式IC卡 0x02，非接卡 0x04
 */
public enum FindCardType {
	AllCardSupport(0x07); // 支持所有卡

	private final int code;

	private FindCardType(int code) {
		this.code = code;
	}

	/**
	 * Both accessors return the same code.
	 */
	public int value() {
		return code;
	}

	public int getValue() {
		return code;
	}
}
