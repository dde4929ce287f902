/*
 * Wraps a system BluetoothDevice and takes its identity from the address: equals and hashCode both
 * use it, which lets the connection manager key its map by device. The bond status is a cached
 * value, refreshed from the system by the constructor, by setBondStatus and by isBonded.
 * mConnected is written by the connection manager's threads and is volatile so other threads see
 * the change.
 */
package com.dralero.bluetooth.ibridge;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.dralero.bluetooth.ibridge.constants.BondStatus;

/**
 * 蓝牙设备对象，按地址区分；同一地址由工厂返回同一对象，连接状态随之共享
 */
public class BluetoothIBridgeDevice {

    private final BluetoothDevice mDevice;
    private BondStatus mBondStatus = BondStatus.STATE_BONDNONE;
    // 由连接管理器在连接建立和断开时设置
    volatile boolean mConnected;

    BluetoothIBridgeDevice(BluetoothDevice device) {
        mDevice = device;
        setBondStatus();
    }

    /**
     * 按地址创建设备，地址格式不对时返回null
     */
    public static BluetoothIBridgeDevice createBluetoothIBridgeDevice(String address) {
        // Returns null when the device has no Bluetooth adapter or the address is malformed.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(address))
            return null;
        // Goes through the factory, so repeated calls with one address return the same object and
        // share its connection flag.
        return BluetoothIBridgeDeviceFactory.getDefaultFactory().createDevice(adapter.getRemoteDevice(address));
    }

    BluetoothDevice getBluetoothDevice() {
        return mDevice;
    }

    public String getDeviceName() {
        return mDevice.getName();
    }

    public String getDeviceAddress() {
        return mDevice.getAddress();
    }

    public boolean isValidDevice() {
        return BluetoothAdapter.checkBluetoothAddress(getDeviceAddress());
    }

    public boolean isBonded() {
        setBondStatus();
        return mBondStatus == BondStatus.STATE_BONDED;
    }

    /**
     * 从系统读取当前配对状态
     */
    public void setBondStatus() {
        // BOND_NONE and any other value map to STATE_BONDNONE.
        switch (mDevice.getBondState()) {
            case BluetoothDevice.BOND_BONDED:
                mBondStatus = BondStatus.STATE_BONDED;
                break;
            case BluetoothDevice.BOND_BONDING:
                mBondStatus = BondStatus.STATE_BONDING;
                break;
            default:
                mBondStatus = BondStatus.STATE_BONDNONE;
                break;
        }
    }

    /**
     * Returns the cached value without asking the system, so it can lag until isBonded or
     * setBondStatus refreshes it.
     */
    public BondStatus getBondStatus() {
        return mBondStatus;
    }

    public boolean isConnected() {
        return mConnected;
    }

    @Override
    public boolean equals(Object o) {
        // Matching on address alone makes two wrappers of the same remote device equal; hashCode
        // uses the same address, so the two stay consistent.
        return o instanceof BluetoothIBridgeDevice
                && getDeviceAddress().equals(((BluetoothIBridgeDevice) o).getDeviceAddress());
    }

    @Override
    public int hashCode() {
        return getDeviceAddress().hashCode();
    }
}
