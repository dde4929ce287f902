/*
 * Maps a file type string code to constants. fromValue scans with exact string equality and throws
 * IllegalArgumentException when nothing matches.
 */
package com.zallalin.telephone.protocol.pos.entity;

/**
 * 文件类型
 * 
 * FileType
 *  
 */
public enum FileType {
	ApplicationFile("1"), // 应用程序文件
	MonitorRoutineFile("2"), // 监控程序
	ParameterFile("3"); // 参数文件

	private final String code;

	private FileType(String code) {
		this.code = code;
	}

	public static FileType fromValue(String code) {
		for (FileType value : FileType.values()) {
			// The comparison is exact: "01" does not match "1". A null argument reaches the throw,
			// with the message "null", instead of failing with NullPointerException.
			if (value.code.equals(code)) {
				return value;
			}
		}

		throw new IllegalArgumentException(code + "");
	}

	public String value() {
		return code;
	}
}
