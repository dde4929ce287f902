/*
 * Callbacks a listener receives about Bluetooth device discovery, connection and disconnection,
 * scan and connect timeouts, track and card-number data, errors and swipe cancellation; the
 * interface itself sets no call order.
 */
package com.zallalin.listener;

import android.bluetooth.BluetoothDevice;

import java.util.List;

public interface SwiperListener {

    public void onGetTrackData(String deviceName, String deviceID);

    public void onBackCardNo(String cardNo);

    public void onFindDevices(List<BluetoothDevice> devices);

    public void onDeviceConnected();

    public void onDeviceDisConnected();

    public void onDeviceScanTimeout();

    public void onDeviceConnectTimeout();

    public void onYJEMVError(int index, String msg);

    public void onSwiperCardCancel();


}
