/*
 * Maps the byte for the POS device's current operation stage to constants. fromValue does a linear
 * scan and throws IllegalArgumentException, carrying the byte as text, when no code matches.
 */
package com.zallalin.telephone.protocol.pos.entity;

/**
 * POS机当前的操作阶段类型
 * 
 */
public enum PosCurrentOperationStepType {
	PrepareSwipingCard((byte) 0x01), // 准备刷卡
	SwipingCardSucceed((byte) 0x02), // 刷卡成功
	PrepareInputPassword((byte) 0x03), // 准备输入密码
	InputPasswordSucceed((byte) 0x04), // 输入密码完成
	/**
	 * The codes jump from 0x04 to 0x10, so bytes 0x05 to 0x0F have no constant and fromValue
	 * throws for them.
	 */
	CardMultipleUtilitySelect((byte) 0X10), // 多银行卡号选择
	certificateInfoAffirm((byte) 0X11), // 证书信息确认
	CardNumberAffirm((byte) 0X12); // 卡号确认

	private final byte code;

	private PosCurrentOperationStepType(byte code) {
		this.code = code;
	}

	public static PosCurrentOperationStepType fromValue(byte code) {
		for (PosCurrentOperationStepType value : PosCurrentOperationStepType.values()) {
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
