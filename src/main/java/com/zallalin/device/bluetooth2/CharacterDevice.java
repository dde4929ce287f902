/*
 * Implements DeviceLink over a native character device reached through TFDevice calls on an
 * integer handle. open gets the handle from the DeviceInfo path, and reads poll TFDevice.read
 * every 100 ms until data arrives, time runs out or a cancel is seen. clearCache drains pending
 * bytes, and close releases the handle and sets it back to -1. setDeviceInfo must run before open,
 * and a handle of -1 marks the device as closed.
 */
package com.zallalin.device.bluetooth2;

import android.os.SystemClock;
import android.util.Log;

import com.zallalin.device.error.CancelReason;
import com.zallalin.device.error.ChannelException;
import com.zallalin.sdk.Converter;

import device.driver.TFDevice;

import java.text.MessageFormat;
import java.util.concurrent.TimeoutException;

import lombok.SneakyThrows;

/**
 * 字符设备
 *
 */
public class CharacterDevice implements DeviceLink {
    /**
     * Fixed to this class name, so subclasses log these messages under CharacterDevice.
     */
    private String tag = CharacterDevice.class.getSimpleName();
    protected int handle = -1;
    private volatile boolean cancelled;
    private int timeout;
    private DeviceInfo deviceInfo;
    /**
     * Size of each read buffer; separate from DeviceLink.BUFFER_SIZE, which this class does not
     * use.
     */
    private int bufferSize = 1024;
    
    public CharacterDevice() {
        super();
    }

    /**
     * 使用设备信息实例化
     * @param deviceInfo 设备信息
     */
    public CharacterDevice(DeviceInfo deviceInfo) {
        super();
        setDeviceInfo(deviceInfo);
    }

    /*
    setters and getters 开始
     */
    
    @Override
    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }
    
    /*
    setters and getters 结束
     */

    /*
    Override methods 开始
     */

    /**
     * 向字符串采集设备（如果有）写入数据
     * @param data 写入数据
     */
    @Override
    @SneakyThrows
    public void write(byte[] data) {
        // A result of zero or less counts as failure; @SneakyThrows lets the checked
        // DeviceException escape the undeclared write.
        if (TFDevice.write(handle, data, data.length) <= 0) {
            throw new DeviceException(ErrorType.Write);
        } else {
            Log.v(tag, "向字符设备写入数据完成：" + Converter.bytesToHexString(data));
        }
    }

    /**
     * 在超时时间内从字符设备读取数据
     *
     * @param timeout 超时时间
     * @return 读取到的数据（必须有数据）
     * @throws TimeoutException 从字符设备读取数据超时
     */
    @Override
    public byte[] readWithTimeout(int timeout) throws ChannelException, TimeoutException {
        // One read first, then up to timeout/100 retries 100 ms apart: a timeout of 1000 gives 11
        // reads over about 1 s, and anything under 100 gives a single read.
        int length = -1, waitTime = timeout / 100;
        byte[] readBuffer = new byte[bufferSize];

        length = TFDevice.read(handle, readBuffer, bufferSize);
        while (length < 1 && waitTime > 0 && !cancelled) {
            SystemClock.sleep(100);
            length = TFDevice.read(handle, readBuffer, bufferSize);
            waitTime--;
        }
        // The cancel check comes after the loop and wins over data already read; the flag stays
        // set until resetCancel, so later reads also throw after their first attempt.
        if (cancelled) {
            Log.i(getClass().getSimpleName(),
                    "-------------pos--抛出异常UserCanceledException-------------");
            throw new ChannelException(CancelReason.Pad, "用户已从PAD取消");
        }
        // A timeout needs both the retries spent and no data; data on the last retry gives a
        // length over 0 and is returned.
        if (waitTime == 0 && length < 1) {
            throw new TimeoutException(MessageFormat.format("从字符设备[{0}]读取数据超时", this.deviceInfo));
        }
        byte[] data = new byte[length];
        System.arraycopy(readBuffer, 0,
                data, 0, length);
        Log.v(tag, "从字符设备读取数据：" + Converter.bytesToHexString(data));
        return data;
    }

    /**
     * 设置超时时间
     *
     * @param timeout 超时时间
     */
    @Override
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * 设置缓存大小
     *
     * @param bufferSize 缓冲区大小
     */
    public void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }

    /**
     * 打开字符设备
     *
     * @throws DeviceException 设备打开错误
     */
    @Override
    public void open() throws DeviceException {
        handle = TFDevice.open(deviceInfo.getPath());
        // Any handle of zero or less is a failure; deviceInfo must be set, as its path is read
        // above.
        if (this.handle <= 0) {
            throw new DeviceException(ErrorType.Open, MessageFormat.format("设备{0}打开失败", this
                    .getDeviceInfo()));
        }
        Log.v(getClass().getSimpleName(), MessageFormat.format("字符设备{0}打开", this.getDeviceInfo()));
    }

    /**
     * 关闭字符设备
     *
     * @throws DeviceException 设备关闭失败
     */
    @Override
    public void close() throws DeviceException {
        if (handle != -1) {
            int result = TFDevice.close(handle);
            // Reset before the result is checked, so a failed close still marks the device closed
            // and a second close does nothing.
            this.handle = -1;
            if (result != 0) {
                throw new DeviceException(ErrorType.Close);
            }
            Log.v(getClass().getSimpleName(), MessageFormat.format("字符设备{0}关闭", this
                    .getDeviceInfo()));
        }
    }

    /**
     * 在设定的读取超时时间内从字符设备读取数据
     *
     * @return 读取到的数据
     * @throws ChannelException 用户取消
     * @throws TimeoutException 读取超时
     */
    @Override
    public byte[] read() throws ChannelException, TimeoutException {
        return this.readWithTimeout(this.getTimeout());
    }

    /**
     * 中断，释放资源
     */
    @Override
    public void cancel() {
        this.cancelled = true;
    }

    /**
     * 继续读
     */
    @Override
    public void resetCancel() {
        this.cancelled = false;
    }

    /*
    Override methods 结束
     */

    /*
    setters and getters 开始
     */

    @Override
    public int getTimeout() {
        return this.timeout;
    }

    /**
     * 清除缓存
     */
    @Override
    public void clearCache() {
        byte[] readBuffer;
        int length;

        // 连续10次读不到数据才结束，读到数据则重新计数
        int i = 0;
        // Ends only after RETRY_COUNT (10) reads in a row return nothing; each read with data
        // restarts the count, with no pause between reads. The log shows the whole buffer, not
        // only the bytes read.
        while (i < RETRY_COUNT) {
            readBuffer = new byte[bufferSize];
            length = TFDevice.read(handle, readBuffer, readBuffer.length);
            if (length > 0) {
                Log.d(tag, "清除缓存数据: "
                        + Converter.bytesToHexString(readBuffer));
                i = 0;
                continue;
            }
            i++;
        }
    }

    @Override
    public DeviceInfo getDeviceInfo() {
        return this.deviceInfo;
    }

    /**
     * 获取缓存区大小
     *
     * @return 缓存区大小
     */
    public int getBufferSize() {
        return this.bufferSize;
    }

    /**
     * 获取当前可用数量
     * @return 可用数量
     */
    @Override
    public int available() {
        // Passes the native count for the current handle straight through.
        return TFDevice.available(handle);
    }

    /*
    setters and getters 结束
     */
}
