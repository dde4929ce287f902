package com.vallanor.impay.utils;

public class StringUtils {

	/** true for null, "" and text of blanks only. */
	public static boolean isBlank(String str) {
		return StringUtil.isBlank(str);
	}

	/** A Chinese name: two or more Chinese characters, parts joined by "·". */
	public static boolean checkChineseName(String name) {
		return name != null && name.matches("[\u4e00-\u9fa5]+(·[\u4e00-\u9fa5]+)*") && name.replace("·", "").length() >= 2;
	}
}
