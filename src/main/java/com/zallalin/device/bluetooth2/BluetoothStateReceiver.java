/*
 * Reacts to the Bluetooth broadcasts that BluetoothConnection registers it for, acting on that
 * connection's package-private fields. An ACL disconnect for the connector's own address clears
 * the connected flag and, when a listener exists, closes the link and reports onDisconnected. An
 * ACL connect sets the flag, and a completed bond starts connection.connect. Every other action,
 * including the ones registered but not matched here, is only logged.
 */
package com.zallalin.device.bluetooth2;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.text.MessageFormat;

import org.apache.commons.lang3.StringUtils;

/**
 * Registered by BluetoothConnection.registerReceiver. It writes directly into that connection's
 * package-private connected flag and calls its listener.
 */
class BluetoothStateReceiver extends BroadcastReceiver
{
    final BluetoothConnection connection;
    BluetoothStateReceiver(BluetoothConnection connection) {
        super();
        this.connection = connection;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d(getClass().getSimpleName(), "onReceive:" + action);
        // 发现设备广播
        if (BluetoothDevice.ACTION_FOUND.equals(action)) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            Log.d(getClass().getSimpleName(), "找到设备：" + device.getName() + "  " + device.getAddress());
        } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) { // 如果搜索完成
            Log.d(getClass().getSimpleName(), "查找完毕");
        } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) { // 已断开连接广播
            BluetoothDevice blueToothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            String needDisconnectDeviceMac = blueToothDevice.getAddress();
            // Only a disconnect of the device the connector points at counts; the manager must be
            // set before such a broadcast arrives.
            String nowDeviceMac = connection.manager.getAddress();
            Log.d(getClass().getSimpleName(), "needDisconnectDeviceMac:" + needDisconnectDeviceMac
                    + ",nowDeviceMac:" + nowDeviceMac);
            if (!StringUtils.isEmpty(needDisconnectDeviceMac) && needDisconnectDeviceMac.equals(nowDeviceMac)) {
                Log.d(getClass().getSimpleName(), "连接断开");
                // Without a listener only the flag is cleared and the socket stays, so isReady
                // turns false and the next write or read reopens, closing that socket first.
                connection.connected = false;
                if (connection.listener != null) {
                    // close runs before the callback, so the listener sees a link with no socket;
                    // close also unregisters this receiver when a socket was open, so later
                    // broadcasts stop.
                    connection.close();
                    connection.listener.onDisconnected();
                }
            }
        } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) { // 已连接广播
            // Set without comparing the device address, so any ACL connect raises the flag;
            // isReady still needs a connected socket.
            connection.connected = true;
            Log.d(getClass().getSimpleName(), "已连接");
        } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) { // 绑定状态修改
            BluetoothDevice blueToothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            switch (blueToothDevice.getBondState()) {
                case BluetoothDevice.BOND_BONDED:
                    Log.d(getClass().getSimpleName(), "已绑定,匹配");
                    try {
                        // connect creates a new socket and blocks on it here; its errors are only
                        // printed, so a failed attempt leaves the flag false.
                        connection.connect();
                    } catch (DeviceException | RuntimeException ex) {
                        ex.printStackTrace();
                    }
                    break;
                case BluetoothDevice.BOND_BONDING:
                    Log.d(getClass().getSimpleName(), "正在绑定中...");
                    break;
                case BluetoothDevice.BOND_NONE:
                    Log.d(getClass().getSimpleName(), "绑定,取消或匹配密钥不对");
                default:
                    break;
            }
        } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) { // 状态修改广播
            BluetoothAdapter adapter = connection.manager.getAdapter();
            if (adapter.isEnabled()) {
                Log.d(getClass().getSimpleName(), MessageFormat.format("蓝牙{0}打开", adapter.getName()));
            }
        } else if (intent.getAction().equals("android.bluetooth.device.action.PAIRING_REQUEST")) { // 自动匹配
            Log.i(getClass().getSimpleName(), "自动匹配设备");
        }
    }
}
