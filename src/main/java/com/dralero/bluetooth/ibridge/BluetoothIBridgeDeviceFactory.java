/*
 * Keeps a single process-wide cache of device wrappers, keyed by address, so that every code path
 * holding one address shares one object.
 */
package com.dralero.bluetooth.ibridge;

import android.bluetooth.BluetoothDevice;

import java.util.HashMap;
import java.util.Map;

/**
 * 设备对象工厂，按地址缓存，同一地址总是得到同一对象
 */
public class BluetoothIBridgeDeviceFactory {

    private static final BluetoothIBridgeDeviceFactory sFactory = new BluetoothIBridgeDeviceFactory();

    private final Map<String, BluetoothIBridgeDevice> mDevices = new HashMap<String, BluetoothIBridgeDevice>();

    public static BluetoothIBridgeDeviceFactory getDefaultFactory() {
        return sFactory;
    }

    /**
     * Synchronized because the connect and listen threads and app code may all create devices.
     * null input returns null. Entries are never removed, and the first BluetoothDevice seen for
     * an address is the one kept.
     */
    public synchronized BluetoothIBridgeDevice createDevice(BluetoothDevice device) {
        if (device == null)
            return null;
        BluetoothIBridgeDevice iDevice = mDevices.get(device.getAddress());
        if (iDevice == null) {
            iDevice = new BluetoothIBridgeDevice(device);
            mDevices.put(device.getAddress(), iDevice);
        }
        return iDevice;
    }
}
