/*
 * Declares one callback that receives each Bluetooth connection state change as a BluetoothState
 * value.
 */
package com.dralero.bluetooth.core.listener;

import com.dralero.bluetooth.core.controller.constants.BluetoothState;

/**
 * 蓝牙状态的监听器，状态状态的枚举 接口方法在Activity UI线程中执行，所以不能有耗时操作
 * 
 * 
 */
public interface IBluetoothStateListener {
	public void onBluetoothStateChange(BluetoothState state);
}
