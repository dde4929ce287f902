/*
 * Implements PosLink by forwarding every call to one PacketChannel, which must be set through
 * setChannel before any other method, since each one dereferences it. The DeviceLink session is
 * always reached through that channel. Sends and exchanges first ask the session to clear its
 * cache and only then write. The send and receive methods are synchronized on this object, so
 * exchanges through it do not interleave. Cancel and resume are not synchronized, so another
 * thread can call them while a read is blocked.
 */
package com.zallalin.device.link;

import com.zallalin.device.bluetooth2.DeviceException;
import com.zallalin.device.bluetooth2.DeviceLink;
import com.zallalin.device.bluetooth2.ErrorType;
import com.zallalin.device.link.packet.PacketChannel;

import java.util.concurrent.TimeoutException;

import lombok.Getter;
import lombok.SneakyThrows;

/**
 * 通信接口的实现，所有收发操作都委托给数据包通道。
 */
public class PosLinkImpl implements PosLink {

    @Getter private PacketChannel channel;

    /**
     * Replaces the session on the current channel, so it throws a NullPointerException if no
     * channel has been set yet.
     */
    public void setSession(DeviceLink session) {
        this.channel.setSession(session);
    }

    @Override
    public void setChannel(PacketChannel channel) {
        this.channel = channel;
    }

    @Override
    public synchronized void sendData(byte[] data, boolean isEncrypted) {
        channel.getSession().clearCache();
        channel.write(data);
    }

    @Override
    public synchronized byte[] receive(int timeout) {
        return channel.read(timeout);
    }

    @Override
    public synchronized byte[] transceive(byte[] data) {
        // Uses the session's current timeout, which is the same value setTimeout stores.
        return transceiveWithTimeout(data, getSession().getTimeout());
    }

    @Override
    @SneakyThrows
    public synchronized byte[] transceiveWithTimeout(final byte[] data, final int timeout) {
        try {
            channel.getSession().clearCache();
            channel.write(data);
            return channel.read(timeout);
        } catch (Exception e) {
            // 底层可能抛出未声明的受检异常
            if (e instanceof TimeoutException) {
                // A timeout from the channel read becomes a DeviceException of type Read. Any
                // other exception that is not a DeviceException is rethrown unchanged.
                throw new DeviceException(ErrorType.Read, "从POS读取数据超时。" + e.getMessage(), e);
            }
            if (e instanceof DeviceException) {
                DeviceException deviceException = (DeviceException) e;
                // Rewraps the exception with the same error type so callers can still branch on
                // it; only the message changes.
                throw new DeviceException(deviceException.getErrorType(), "POS" + deviceException.getErrorType(), deviceException);
            }
            throw e;
        }
    }

    @Override
    public void setTimeout(int timeout) {
        getSession().setTimeout(timeout);
    }

    @Override
    public synchronized void sendPacket(byte[] data) {
        channel.getSession().clearCache();
        channel.write(data);
    }

    @Override
    public synchronized byte[] receiveDefault() {
        return receive(getSession().getTimeout());
    }

    @Override
    public void cancel() {
        channel.cancel();
    }

    @Override
    public void resume() {
        channel.resume();
    }

    @Override
    public DeviceLink getSession() {
        return channel.getSession();
    }

    @Override
    public int getVersion() {
        return channel.getVersion();
    }

    @Override
    public void connect() throws DeviceException {
        try {
            channel.open();
        } catch (DeviceException e) {
            throw new DeviceException(e.getErrorType(), "POS" + e.getErrorType(), e);
        }
    }

    @Override
    public void disconnect() throws DeviceException {
        try {
            channel.close();
        } catch (DeviceException e) {
            throw new DeviceException(e.getErrorType(), "POS" + e.getErrorType(), e);
        }
    }

}
