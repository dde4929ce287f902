/*
 * Implements every SwiperListener callback as an empty method. A subclass then overrides only the
 * events it cares about, and every other event is ignored. Its arguments, such as the device list
 * and strings, are left untouched.
 */
package com.zallalin.listener;

import android.bluetooth.BluetoothDevice;

import java.util.List;

public class SwiperListenerAdapter implements SwiperListener {

    @Override
    public void onGetTrackData(String deviceName, String deviceID) {

    }

    @Override
    public void onBackCardNo(String cardNo) {

    }

    @Override
    public void onFindDevices(List<BluetoothDevice> devices) {

    }

    @Override
    public void onDeviceConnected() {

    }

    @Override
    public void onDeviceDisConnected() {

    }

    @Override
    public void onDeviceScanTimeout() {

    }

    @Override
    public void onDeviceConnectTimeout() {

    }

    @Override
    public void onYJEMVError(int index, String msg) {

    }

    @Override
    public void onSwiperCardCancel() {

    }

}
