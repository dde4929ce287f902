package com.dralero.bluetooth.core.listener;

import com.dralero.bluetooth.ibridge.BluetoothIBridgeDevice;
import com.dralero.bluetooth.model.Respond;

/**
 * 数据接收的监听
 * 
 * 
 */
public interface IBluetoothDataReceiveListener {
	/**
	 * 当整包接收完成后，回调此接口，返回一整包的数据
	 * 
	 * @param device
	 * @param result
	 *            : command：指令 data:数据体：
	 */
	public void onDataReceived(BluetoothIBridgeDevice device, Respond result);

	/**
	 * 接收到的错误数据，当协议头格式不对或校验无效时，则以错误的方式返回
	 * 
	 * @param device
	 * @param result
	 */
	public void onDataReceivedError(BluetoothIBridgeDevice device,
			Respond result);
}
