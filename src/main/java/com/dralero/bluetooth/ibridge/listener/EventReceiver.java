package com.dralero.bluetooth.ibridge.listener;

import com.dralero.bluetooth.ibridge.BluetoothIBridgeDevice;

public interface EventReceiver {

	/**
	 * 设备搜索完成
	 */
	public void onDiscoveryFinished();

	/**
	 * 扫描到设备
	 * 
	 * @param device
	 */
	public void onDeviceFound(BluetoothIBridgeDevice device);

	/**
	 * 设备绑定完成事件
	 * 
	 * @param device
	 *            被绑定的设备
	 */
	public void onDeviceBonded(BluetoothIBridgeDevice device);

	/**
	 * 写入失败
	 * 
	 * @param device
	 *            写入失败的那个设备
	 * @param cause
	 *            失败原因
	 */
	public void onWriteFailed(BluetoothIBridgeDevice device, String cause);

	/**
	 * 连接成功
	 */
	public void onDeviceConnected(BluetoothIBridgeDevice device);

	/**
	 * 已经断开连接
	 * 
	 * @param device
	 * @param cause
	 */
	public void onDeviceDisconnected(BluetoothIBridgeDevice device, String cause);

	/**
	 * 连接失败
	 */
	public void onDeviceConnectFailed(BluetoothIBridgeDevice device,
			String cause);
}
