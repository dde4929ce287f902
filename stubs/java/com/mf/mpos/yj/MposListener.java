// Stand-in for the MF60 reader SDK's callback interface (vendor code, not served), as MF60Swiper implements it.
package com.mf.mpos.yj;

import android.bluetooth.BluetoothDevice;

public interface MposListener {
    void onBloothNotOpen();

    void onDeviceConnected();

    void onDeviceDisConnected();

    void onDeviceScanTimeout();

    void onDeviceConnectTimeout();

    void onFindDevice(BluetoothDevice device);

    void onFinishFindDevice();

    void onYJEMVError(int error, String msg);

    void onGetTrackData(String cardNo, String trackData);

    void onFlotCardCancer();

    void onTransStatusChange(int status);

    void onBackCardNo(String pan);
}
