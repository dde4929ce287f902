/*
 * Maps a card-type byte from a reply to a constant. fromValue scans the three constants and throws
 * when none matches.
 */
package com.zallalin.telephone.protocol.track;

/**
 * 终端应答中检测到的卡片类型
 */
public enum NewFindCardType {
	MagneticCard((byte) 0x01), // 磁条卡
	IcCard((byte) 0x02), // 接触式IC卡
	RadioFrequencyCard((byte) 0x04); // 非接卡

	private final byte code;

	private NewFindCardType(byte code) {
		this.code = code;
	}

	public static NewFindCardType fromValue(byte code) {
		for (NewFindCardType value : NewFindCardType.values()) {
			if (value.code == code) {
				return value;
			}
		}

		// The message is the byte in signed decimal, so 0x08 gives "8" and 0x80 gives "-128".
		throw new IllegalArgumentException(code + "");
	}
}
