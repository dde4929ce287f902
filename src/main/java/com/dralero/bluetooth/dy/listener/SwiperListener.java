package com.dralero.bluetooth.dy.listener;

import android.bluetooth.BluetoothDevice;

import java.util.List;

/**
 * 刷卡器添加监听器
 */
public interface SwiperListener {

    /**
     * 设备适配中，扫描中，扫描结果回调
     *
     * @param devices
     */
    public void onFindDevices(List<BluetoothDevice> devices);

    /**
     * 扫描结束，添加设备成功
     */
    public void onDeviceConnected();

    /**
     * 扫描超时，添加设备失败
     */
    public void onDeviceConnectTimeout();

    /**
     * 蓝牙已结束扫描，但没有搜索到设备
     */
    public void onDeviceScanTimeout();

    /**
     * 终端明确断开连接
     */
    public void onDeviceDisConnected();

    /**
     * 刷卡时取消刷卡
     */
    public void onSwipeCardCancel();

    /**
     * 获取刷卡数据回调
     *
     * @param track1
     * @param track2
     */
    public void onGetTrackData(String track1, String track2);

    /**
     * 获取芯片卡号回调
     *
     * @param cardNo
     */
    public void onBackCardNo(String cardNo);

    /**
     * 错误回调
     *
     * @param code 错误码
     * @param msg  错误描述
     */
    public void onYJEMVError(int code, String msg);
}
