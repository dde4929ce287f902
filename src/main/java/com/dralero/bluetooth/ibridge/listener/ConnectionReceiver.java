/*
 * Callback handed an Android BluetoothSocket once a connection to a device has been established.
 */
package com.dralero.bluetooth.ibridge.listener;

import android.bluetooth.BluetoothSocket;

public interface ConnectionReceiver {

	public void onConnectionEstablished(BluetoothSocket socket);

}
