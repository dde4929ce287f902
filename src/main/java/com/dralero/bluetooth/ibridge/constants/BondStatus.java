/*
 * Cached bond state, mapped from BluetoothDevice.getBondState by BluetoothIBridgeDevice.
 */
package com.dralero.bluetooth.ibridge.constants;

/**
 * 设备配对状态
 */
public enum BondStatus {
    STATE_BONDNONE, STATE_BONDING, STATE_BONDED
}
