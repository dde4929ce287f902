package com.vallanor.impay.utils;

public class StringUtil {

	/** true for null, "" and text of blanks only. */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}
}
