/*
 * Immutable holder of one text line, written by writeTrackItem as a length byte plus GBK bytes.
 */
package com.zallalin.telephone.protocol.track;

/**
 * 终端屏幕上的一行提示信息
 */
public class TrackItem {

	private final String text;

	public TrackItem(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
