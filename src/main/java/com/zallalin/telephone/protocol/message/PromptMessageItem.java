/*
 * A TrackItem for one prompt line, adding nothing beyond its type.
 */
package com.zallalin.telephone.protocol.message;

import com.zallalin.telephone.protocol.track.TrackItem;

/**
 * EMV联机结果处理时终端显示的一行提示信息
 */
public class PromptMessageItem extends TrackItem {

	public PromptMessageItem(String text) {
		super(text);
	}
}
