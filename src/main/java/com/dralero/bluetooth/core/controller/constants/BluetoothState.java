package com.dralero.bluetooth.core.controller.constants;

/**
 * 蓝牙的状态枚举
 * 
 * 
 */
public enum BluetoothState {
	// 连接
	CONNECTED("已连接"),
	// 设备断开
	CONNECT_LOST("设备断开"),
	// 主动断开
	DISCONNECTED("已断开"),
	// 正在连接
	CONNECTTING("正在连接");
	/**
	 * Display text for each constant. It is set once by the constructor and read only through
	 * getMsg.
	 */
	private String msg;

	// 构造方法
	private BluetoothState(String msg) {
		this.msg = msg;
	}

	// 普通方法
	public String getMsg() {
		return msg;
	}

}
