/*
 * Maps the card presence byte reported by the device to constants. fromValue scans the four codes
 * and throws IllegalArgumentException with the byte as text for any other value.
 */
package com.zallalin.telephone.protocol.pos.entity;

/**
 * IC卡插入状态
 * 
 */
public enum IcCardStateType {
	IcCardNoInsert((byte) 0x00),       // NoInsert
	IcCardInserted((byte) 0x01),       // Inserted
	RadioFrequencyCardFound((byte) 0x02), // Found
	IcCardAndRadioFrequencyCardAllFoundd((byte) 0x03);    // AllFound
	
	private final byte code;

	private IcCardStateType(byte code) {
		this.code = code;
	}

	/**
	 * Any byte above 0x03 has no constant and throws.
	 */
	public static IcCardStateType fromValue(byte code) {
		for (IcCardStateType value : IcCardStateType.values()) {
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
