/*
 * Receives the Bluetooth broadcasts that BluetoothConnector.registerReceiver filters and turns
 * them into updates of that connector's fields and signals on its conditions. Every branch that
 * signals takes the connector's lock around the signal, as Condition requires. ACTION_FOUND
 * matches by address or by name according to useAddress, stores the device and cancels discovery,
 * while the end of discovery signals foundCondition whether a device matched or not. Disconnects
 * go to the optional listener, and pairing requests for the resolved device get a fixed PIN and a
 * bond request.
 */
package com.zallalin.device.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.text.MessageFormat;

/**
 * A new instance is made by each registerReceiver call and keeps its connector for its whole life.
 */
class BluetoothEventReceiver extends BroadcastReceiver {
    final BluetoothConnector connector;

    BluetoothEventReceiver(final BluetoothConnector connector) {
        super();
        this.connector = connector;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {

        final String action = intent.getAction();
        Log.d(getClass().getSimpleName(), "onReceive:" + action);
        if (BluetoothDevice.ACTION_FOUND.equals(action)) {
            final BluetoothDevice device = intent
                    .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (connector.useAddress) {
                // The address comparison ignores case and runs against connector.address as set
                // for address mode.
                if (device.getAddress().equalsIgnoreCase(connector.address)) {
                    connector.remoteDevice = device;
                    // Discovery is cancelled as soon as a match is stored, and the signal wakes
                    // one waiter on foundCondition.
                    connector.adapter.cancelDiscovery();
                    connector.lock.lock();
                    try {
                        Log.d(getClass().getSimpleName(), "--ACTION_FOUND onReceive foundCondition  signal");
                        connector.foundCondition.signal();
                    } finally {
                        connector.lock.unlock();
                    }
                }
            } else {
                // Exact, case-sensitive name match, unlike the case-insensitive bonded-list lookup
                // in findDevice; devices without a name are skipped.
                if (device.getName() != null && device.getName().equals(connector.deviceName)) {
                    connector.remoteDevice = device;
                    connector.adapter.cancelDiscovery();
                    connector.lock.lock();
                    try {
                        Log.d(getClass().getSimpleName(), "--ACTION_FOUND onReceive foundCondition  signal");
                        connector.foundCondition.signal();
                    } finally {
                        connector.lock.unlock();
                    }
                }
            }

            Log.d(getClass().getSimpleName(), "找到设备：" + device.getName() + "  " + device.getAddress());
        } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
                .equals(action)) {
            connector.lock.lock();
            try {
                // No match check here, so a waiter woken by this signal may find remoteDevice
                // still null.
                connector.foundCondition.signal();
            } finally {
                connector.lock.unlock();
            }
            Log.d(getClass().getSimpleName(), "查找完毕");

        } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
            // The intent's device is not checked, so the link loss of any device reaches the
            // listener; with no listener it is only logged.
            if (connector.listener != null) connector.listener.onDisconnected();
            Log.d(getClass().getSimpleName(), "连接断开");

        } else if (BluetoothDevice.ACTION_ACL_CONNECTED
                .equals(action)) {
            Log.d(getClass().getSimpleName(), "已连接");
        } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
            final BluetoothDevice dev = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            try {
                connector.lock.lock();
                // Only BOND_BONDED signals bondedCondition; BOND_NONE falls through to default
                // and, like BOND_BONDING, only logs, and the broadcast's device is not compared
                // with remoteDevice.
                switch (dev.getBondState()) {
                    case BluetoothDevice.BOND_BONDING:
                        Log.d(getClass().getSimpleName(), "正在绑定中...");
                        break;
                    case BluetoothDevice.BOND_BONDED:
                        Log.d(getClass().getSimpleName(), "已绑定");
                        connector.bondedCondition.signal();
                        break;
                    case BluetoothDevice.BOND_NONE:
                        Log.d(getClass().getSimpleName(), "绑定,取消或匹配密钥不对");
                    default:
                        break;
                }
            } finally {
                connector.lock.unlock();
            }
        } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            // Reads the adapter's current state instead of the intent's extras, so any state
            // broadcast seen while the adapter is enabled signals enabledCondition.
            if (connector.adapter.isEnabled()) {
                Log.d(getClass().getSimpleName(), MessageFormat.format("蓝牙{0}打开", connector.adapter.getName()));
                connector.lock.lock();
                try {
                    connector.enabledCondition.signal();
                } finally {
                    connector.lock.unlock();
                }
            }
        } else if (intent.getAction().equals(BluetoothDevice.ACTION_PAIRING_REQUEST)) {

            final BluetoothDevice pairingDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // Requests are ignored until a remote device is resolved, and also for any other
            // address; the address comparison ignores case.
            if (connector.remoteDevice == null || pairingDevice == null
                    || pairingDevice.getAddress() == null
                    || !pairingDevice.getAddress().equalsIgnoreCase(connector.remoteDevice.getAddress())) {
                return;
            }
            Log.i(getClass().getSimpleName(), "自动匹配设备");
            try {
                // Sets the fixed four-digit PIN and then asks to bond with the resolved device;
                // failures are printed and handling of the broadcast ends normally.
                connector.setPin(connector.remoteDevice, "1234");
                connector.createBond(connector.remoteDevice);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
