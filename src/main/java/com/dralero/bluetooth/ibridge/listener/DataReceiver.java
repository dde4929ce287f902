/*
 * Callback that receives bytes read from a device, together with the number of bytes in the array
 * that are valid.
 */
package com.dralero.bluetooth.ibridge.listener;

import com.dralero.bluetooth.ibridge.BluetoothIBridgeDevice;

public interface DataReceiver {
	public void onDataReceived(BluetoothIBridgeDevice device, byte[] data,
			int dataLength);

}
