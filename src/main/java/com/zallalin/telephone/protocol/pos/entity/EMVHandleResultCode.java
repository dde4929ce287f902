/*
 * Maps the one-byte EMV processing result to constants. fromValue scans the constants in order and
 * throws IllegalArgumentException carrying the byte as text when none matches.
 */
package com.zallalin.telephone.protocol.pos.entity;

/**
 * EMV处理结果返回的结果码 EMV处理结果
 * 
 */
public enum EMVHandleResultCode {
	TransactionApprove((byte) 0x01), // 交易批准
	TransactionRefuse((byte) 0x02), // 交易拒绝
	RequestOnline((byte) 0x03), // 请求联机
	/**
	 * (byte) 254 is stored as -2. fromValue((byte) 0xFE) still matches it, since both sides are
	 * the same byte.
	 */
	FallBack((byte) 254), // 降级交易
	HandleFailed((byte) 255); // 处理失败

	private final byte code;

	private EMVHandleResultCode(byte code) {
		this.code = code;
	}

	public static EMVHandleResultCode fromValue(byte code) {
		for (EMVHandleResultCode value : EMVHandleResultCode.values()) {
			if (value.code == code) {
				return value;
			}
		}

		throw new IllegalArgumentException(code + "");
	}

	/**
	 * Widens with sign extension, so HandleFailed returns -1, not 255.
	 */
	public int value() {
		return code;
	}
}
