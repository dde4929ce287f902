package com.zallalin.device.bluetooth2;

/**
 * 蓝牙断开监听
 */
public interface DisconnectListener {
    /**
     * 蓝牙断开
     */
    void onDisconnected();
}
