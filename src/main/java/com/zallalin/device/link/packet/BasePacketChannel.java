/*
 * Shared base for packet channels. It keeps the DeviceLink session, the protocol version (1 until
 * setVersion changes it) and a cancelled flag. It passes open, close, raw writes and raw reads
 * straight to the session. Subclasses add framing on top of sendRaw and readPacket.
 */
package com.zallalin.device.link.packet;

import com.zallalin.device.error.ChannelException;
import com.zallalin.device.bluetooth2.DeviceException;
import com.zallalin.device.bluetooth2.DeviceLink;

import java.util.concurrent.TimeoutException;

abstract class BasePacketChannel implements PacketChannel {

    /**
     * 协议版本。
     */
    private int version = 1;

    private DeviceLink session;

    /**
     * Set by cancel and cleared by resume. Subclass read loops check it to stop waiting, as
     * TlvPacketChannel.readPacket does.
     */
    protected boolean cancelled;

    BasePacketChannel(DeviceLink session) {
        this.session = session;
    }

    @Override
    public void open() throws DeviceException {
        try {
            this.session.open();
        } catch (DeviceException e) {
            // Rewraps the exception with the same error type so callers can still branch on it;
            // the message becomes the prefix plus the type.
            throw new DeviceException(e.getErrorType(), "PackageHandler" + e.getErrorType(), e);
        }
    }

    @Override
    public void setVersion(int version) {
        this.version = version;
    }

    @Override
    public void setSession(DeviceLink session) {
        this.session = session;
    }

    @Override
    public void close() throws DeviceException {
        try {
            session.close();
        } catch (DeviceException e) {
            throw new DeviceException(e.getErrorType(), "PackageHandler" + e.getErrorType(), e);
        }
    }

    @Override
    public void cancel() {
        this.cancelled = true;
        this.session.cancel();
    }

    /**
     * 从设备读取一个数据包。
     */
    protected byte[] readPacket(int timeout) throws ChannelException, DeviceException, TimeoutException {
        return session.readWithTimeout(timeout);
    }

    @Override
    public void resume() {
        this.cancelled = false;
        this.session.resetCancel();
    }

    @Override
    public int getVersion() {
        return version;
    }

    /**
     * 按照发送字节数组执行发送动作。
     */
    protected void sendRaw(byte[] data) {
        session.write(data);
    }

    @Override
    public DeviceLink getSession() {
        return session;
    }

}
