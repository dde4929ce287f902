/*
 * Wraps a device path, and toString returns the bare path.
 */
package com.zallalin.device.bluetooth2;

/**
 * 设备信息：设备的路径
 */
public class DeviceInfo {
    private String path;

    public DeviceInfo(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    @Override
    public String toString() {
        return path;
    }
}
