/*
 * Holds the POS response codes as byte constants plus a shared table from unsigned code value to
 * message text. Callers read or replace the table through the static accessors.
 */
package com.zallalin.telephone.protocol.pos.entity;

import java.util.Hashtable;

/**
 * pos返回码字典
 * 
 */
public class PosResponseCode {
	/**
	 * These are signed bytes: UserCancel holds -17. To look one up in the table, use its value &
	 * 0xFF; for example, UserCancel & 0xFF is 239.
	 */
	public static final byte TradeSuccess = 0x00;
	public static final byte OtherError = (byte) 255;
	public static final byte DataPackageError = (byte) 253;
	public static final byte UnknownCommandType = (byte) 254;
	public static final byte DeviceBreakdown = (byte) 252;
	public static final byte UserCancel = (byte) 239;
	public static final byte CommandTimeout = (byte) 238;
	public static final byte MacValidationError = (byte) 237;

	/**
	 * Keys are the unsigned values 0 to 255. The table also holds 224, 225 and 226, which have no
	 * byte constant.
	 */
	private static Hashtable<Integer, String> errorCodeTable = new Hashtable<Integer, String>();

	static {
		errorCodeTable.put(0, "成功");
		errorCodeTable.put(255, "其他错误");
		errorCodeTable.put(253, "数据组包错误");
		errorCodeTable.put(254, "未知的命令类型");
		errorCodeTable.put(252, "设备故障");
		errorCodeTable.put(224, "刷卡失败,请重试");
		errorCodeTable.put(225, "插卡读卡失败,请重试");
		errorCodeTable.put(226, "非接读卡失败,请重试");
		errorCodeTable.put(239, "用户取消");
		errorCodeTable.put(238, "命令超时");
		errorCodeTable.put(237, "MAC验证错误");

	}

	/**
	 * Returns the live shared table, so a put by one caller is seen by every other caller.
	 */
	public static Hashtable<Integer, String> getErrorCodeTable() {
		return errorCodeTable;
	}

	/**
	 * Replaces the table for all callers at once, including the entries loaded by the static
	 * block.
	 */
	public static void setErrorCodeTable(
			Hashtable<Integer, String> errorCodeTable) {
		PosResponseCode.errorCodeTable = errorCodeTable;
	}
}
