package com.vallanor.impay.data;

/**
 * One notice of the intro list: the code a screen asks for (initNotice) and its text.
 */
public class NoticeInfo {
	private String code;
	private String content;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
