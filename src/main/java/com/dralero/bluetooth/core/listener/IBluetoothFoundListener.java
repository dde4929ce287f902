package com.dralero.bluetooth.core.listener;

import com.dralero.bluetooth.ibridge.BluetoothIBridgeDevice;

/**
 * 蓝牙配对设备的监听接口 接口方法在Activity UI线程中执行，所以不能有耗时操作
 * 
 * 
 */
public interface IBluetoothFoundListener {
	/**
	 * 扫描到设备
	 * 
	 * @param device
	 */
	public void onDeviceFound(BluetoothIBridgeDevice device);

	/**
	 * 设备的扫描完成，其中会多次监听onDeviceFound,所以要做好过滤
	 */
	public void onDiscoveryFinished();
}
