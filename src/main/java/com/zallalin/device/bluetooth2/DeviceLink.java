package com.zallalin.device.bluetooth2;

import com.zallalin.device.error.ChannelException;

import java.util.concurrent.TimeoutException;

/**
 * Timeouts are in milliseconds. The implementations poll every 100 ms, so timeout/100 is the
 * number of waits, and values under 100 give no wait.
 */
public interface DeviceLink {
    /**
     * 默认超时时间（毫秒）
     */
    int DEFAULT_TIMEOUT = 100;

    /**
     * 缓存区大小
     */
    int BUFFER_SIZE = 4096;

    /**
     * 缓存区清理重试次数
     */
    int RETRY_COUNT = 10;

    /**
     * 设置设备信息
     *
     * @param deviceInfo 设备信息
     */
    void setDeviceInfo(DeviceInfo deviceInfo);

    /**
     * 向设备写入数据
     *
     * @param data 写入的数据
     */
    void write(byte[] data);

    /**
     * 从设备读取数据，等到超时
     *
     * @param timeout 超时时间
     * @return 读取到的数据
     */
    byte[] readWithTimeout(int timeout) throws ChannelException, TimeoutException;

    /**
     * 设置超时时间
     *
     * @param timeout 超时时间
     */
    void setTimeout(int timeout);

    /**
     * 打开设备
     */
    void open() throws DeviceException;

    /**
     * 关闭设备
     */
    void close() throws DeviceException;

    /**
     * 从设备读取数据
     *
     * @return 获取到的数据
     */
    byte[] read() throws ChannelException, TimeoutException;

    /**
     * 使当前设备立即读取返回
     */
    void cancel();

    /**
     * 继续读
     */
    void resetCancel();

    /**
     * 获取设备超时时间
     *
     * @return 超时时间
     */
    int getTimeout();

    /**
     * CharacterDevice reads until ten reads in a row return nothing; BluetoothConnection does
     * nothing here.
     */
    void clearCache();

    DeviceInfo getDeviceInfo();

    int available();
}
