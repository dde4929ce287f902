/*
 * Lists terminal wait states, from idle through card swipe and PIN entry, each with a display
 * message.
 */
package com.dralero.bluetooth.core.controller.constants;

public enum WaitEnum {
	FREE("空闲"),
	WAIT("等待终端返回"),
	WAIT_SWIPER("等待刷卡"),
	WAIT_SWIPER_COMPELETE("刷卡完成"),
	WAIT_INPUT_PIN("等待输密");
	private String msg;
	
	private WaitEnum(String msg) {
		this.msg = msg;
	}

	public String getMsg() {
		return msg;
	}
}
