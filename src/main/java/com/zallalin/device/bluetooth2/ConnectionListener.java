package com.zallalin.device.bluetooth2;

/**
 * 蓝牙连接
 *
 */
public interface ConnectionListener extends DisconnectListener {
    /**
     * 消息
     * @param message 消息
     */
    void onMessage(String message);

    /**
     * 蓝牙断开
     */
    void onDisconnected();

    /**
     * 蓝牙连接
     */
    void onConnected();
}
