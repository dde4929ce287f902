/*
 * Declares the link a caller uses to exchange byte messages with a POS through a PacketChannel:
 * plain sends, receives with a timeout, write-then-read exchanges, a session-wide timeout, cancel
 * and resume of pending reads, and connect and disconnect.
 */
package com.zallalin.device.link;

import com.zallalin.device.bluetooth2.DeviceException;
import com.zallalin.device.bluetooth2.DeviceLink;
import com.zallalin.device.link.packet.PacketChannel;

/**
 * 通信接口，对底层数据包通道的二次封装。
 */
public interface PosLink {

    PacketChannel getChannel();

    void setChannel(PacketChannel packetChannel);

    void sendData(byte[] data, boolean isEncrypted);

    byte[] receive(int timeout);

    byte[] transceive(byte[] data);

    byte[] transceiveWithTimeout(byte[] data, int timeout);

    void setTimeout(int timeout);

    void sendPacket(byte[] data);

    byte[] receiveDefault();

    void cancel();

    void resume();

    DeviceLink getSession();

    int getVersion();

    void connect() throws DeviceException;

    void disconnect() throws DeviceException;

}
