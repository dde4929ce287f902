/*
 * Contract for the framing layer between PosLink and a DeviceLink session. It covers opening and
 * closing, encoding and writing outgoing payloads as frames, reading and decoding incoming frames,
 * getResponse for the last decoded payload, cancel and resume, and the protocol version.
 */
package com.zallalin.device.link.packet;

import com.zallalin.device.bluetooth2.DeviceException;
import com.zallalin.device.bluetooth2.DeviceLink;

import java.io.IOException;

public interface PacketChannel {

    void open() throws DeviceException;

    void setVersion(int version);

    void setSession(DeviceLink session);

    void write(byte[] buffer);

    byte[] transceive(byte[] buffer, int timeout);

    void close() throws DeviceException;

    byte[] read(int timeout);

    byte[] request(byte[] buffer);

    void cancel();

    /**
     * 将发送命令的字节数组编码为物理发送的字节数组。
     *
     * @return the encoded bytes
     */
    byte[] encode(byte[] message);

    void resume();

    void decode(byte[] frame) throws IOException;

    int getVersion();

    DeviceLink getSession();

    byte[] getResponse();

    String toString();

}
