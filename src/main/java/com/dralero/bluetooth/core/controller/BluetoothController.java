/*
 * Process-wide singleton that owns the Bluetooth adapter, remembers the connected device, frames
 * outgoing commands and routes replies. Controllers such as BaseController register as data
 * listeners and call send, which stamps a package id and remembers the command; the adapter's data
 * callback then parses each reply against those two remembered values. OK replies of type RESPOND
 * go to the listener whose simple class name matches the reply's command group, OK NOTICE replies
 * become local broadcasts, and replies with any other status go to every listener. Connection and
 * discovery events go to one state listener and one found listener.
 */
package com.dralero.bluetooth.core.controller;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;

import com.dralero.bluetooth.core.controller.constants.BluetoothState;
import com.dralero.bluetooth.core.controller.constants.Constants;
import com.dralero.bluetooth.core.listener.IBluetoothDataReceiveListener;
import com.dralero.bluetooth.core.listener.IBluetoothFoundListener;
import com.dralero.bluetooth.core.listener.IBluetoothStateListener;
import com.dralero.bluetooth.ibridge.BluetoothIBridgeAdapter;
import com.dralero.bluetooth.ibridge.BluetoothIBridgeDevice;
import com.dralero.bluetooth.ibridge.constants.ChannelConfig;
import com.dralero.bluetooth.ibridge.listener.DataReceiver;
import com.dralero.bluetooth.ibridge.listener.EventReceiver;
import com.dralero.bluetooth.model.Respond;
import com.dralero.bluetooth.model.RespondStatus;
import com.dralero.util.HexUtil;
import com.dralero.util.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>描述：蓝牙操作工具类，主要管理蓝牙相关的操作</p>
 */
public class BluetoothController {

    private final static String TAG = "BluetoothController";

    /**
     * Context from the first getInstance call; later calls never replace it, and it is used for
     * the local broadcast manager.
     */
    private Context context;
    /**
     * Set only in onDeviceConnected and never cleared here; send checks isConnected() before
     * writing to it.
     */
    private BluetoothIBridgeDevice curDevice; // 当前连接的蓝牙设备控制对象
    private BluetoothIBridgeAdapter mAdapter; // 蓝牙适配器
    /**
     * Data listeners in registration order; register skips duplicates by equals, and dispatch
     * walks a copy from newest to oldest.
     */
    private List<IBluetoothDataReceiveListener> mBluetoothListeners;
    private IBluetoothFoundListener mBluetoothFoundListener; // 扫描搜索蓝牙连接使用
    private IBluetoothStateListener mBluetoothStateListener; // 蓝牙连接的状态变化

    /**
     * Created once by getInstance; destroy does not reset it, so later calls return this same
     * object.
     */
    private static BluetoothController instance;

    /**
     * 消息包的id
     */
    private byte packageId;
    /**
     * 请求包的指令
     */
    private byte[] cmd;

    private BluetoothController(@NonNull Context context) {
        this.context = context;
        mAdapter = BluetoothIBridgeAdapter.getDefaultAdapter(context);

        // 默认设置简易模式连接（连接前自动匹配），并且提供了pincode码
        mAdapter.setAutoBondBeforConnect(true);
        mAdapter.setAutoWritePincode(true);
        mAdapter.setPincode("0000");

        // 注册事件接收监听
        mAdapter.registerDataReceiver(new DataReceiverImp());
        // Adapter callbacks go to the two inner classes below: data to DataReceiverImp, connection
        // and discovery events to EventReceiverImp.
        mAdapter.registerEventReceiver(new EventReceiverImp());

        mBluetoothListeners = new ArrayList<>();
    }

    /**
     * 释放掉服务操作
     */
    public synchronized void destroy() {
        // Only the adapter is released; registered listeners and the remembered device stay as
        // they are.
        mAdapter.destroy();
    }


    /**
     * Double-checked creation: the unlocked check skips the lock once the instance exists, and the
     * second check under the class lock keeps two threads from both constructing it. The context
     * argument matters only on the first call.
     */
    public static BluetoothController getInstance(@NonNull Context context) {
        if (instance == null) {
            synchronized (BluetoothController.class) {
                if (instance == null) {
                    instance = new BluetoothController(context);
                }
            }
        }
        return instance;
    }


    /**
     * Synchronized on this controller, the same lock the data callback takes while copying the
     * list, so a registration never overlaps that copy.
     */
    public synchronized void registerBluetoothListener(@NonNull IBluetoothDataReceiveListener bluetoothListener) {
        if (!mBluetoothListeners.contains(bluetoothListener)) {
            mBluetoothListeners.add(bluetoothListener);
        }
    }

    /**
     * Removing a listener that was never registered does nothing.
     */
    public synchronized void unRegisterBluetoothListener(@NonNull IBluetoothDataReceiveListener bluetoothListener) {
        if (mBluetoothListeners.contains(bluetoothListener)) {
            mBluetoothListeners.remove(bluetoothListener);
        }
    }


    /**
     * 设置发现蓝牙的监听事件
     */
    public void setBluetoothFoundListener(@NonNull IBluetoothFoundListener mBluetoothFoundListener) {
        // Single slot: a new listener replaces the previous one, and discovery events go nowhere
        // while it is null.
        this.mBluetoothFoundListener = mBluetoothFoundListener;
    }

    /**
     * 设置蓝牙连接状态的回调
     *
     * @param mBluetoothStateListener 蓝牙连接状态的回调
     */
    public void setBluetoothStateListener(@NonNull IBluetoothStateListener mBluetoothStateListener) {
        this.mBluetoothStateListener = mBluetoothStateListener;
    }


    /**
     * 发送指令给蓝牙设备，如果发送失败返回为false
     *
     * @param cmd    指令ID
     * @param params 参数
     * @return 指令是否发送成功
     */
    synchronized public boolean send(@NonNull byte[] cmd, byte[] params) throws IOException {

        // Returns false with nothing sent and packageId unchanged when no device has connected yet
        // or the remembered one reports it is no longer connected.
        if (curDevice != null && curDevice.isConnected()) {
            // packageId is a signed byte: 0x7F becomes -128, counting continues up to -1 (0xFF),
            // and the next increment gives 0, which is replaced by 0x01, so 0 is never sent as an
            // id.
            packageId++;
            // 包id超过0xFF回绕后从0x01重新开始
            if (packageId == 0) {
                packageId = 0x01;
            }
            //每次发送指令时保存指令用于解析
            this.cmd = cmd;

            // packageId and cmd are kept in fields because the reply handler parses incoming bytes
            // against them; a second send before the first reply arrives replaces both, so that
            // reply is checked against the newer request.
            byte[] requestData = ChannelConfig.requestPack(packageId, cmd, params);
            Logger.i(TAG, "上送解析报文:");
            Logger.i(TAG, requestData, Logger.TYPE.CODE16);

            Logger.i(TAG, "mAdapter.send");
            mAdapter.send(curDevice, requestData, requestData.length);
            Logger.i(TAG, "上送完成");
            // true only means the packet was handed to the adapter; write failures are reported
            // separately through onWriteFailed.
            return true;
        } else {
            return false;
        }
    }

    /**
     * 连接蓝牙设备
     *
     * @param device 设备
     */
    synchronized public void connect(@NonNull BluetoothIBridgeDevice device) {
        // Listeners see CONNECTTING before the adapter is asked to connect; the outcome arrives
        // later through EventReceiverImp as CONNECTED or CONNECT_LOST.
        if (mBluetoothStateListener != null) {
            mBluetoothStateListener.onBluetoothStateChange(BluetoothState.CONNECTTING);
        }
        mAdapter.connect(device);
    }

    /**
     * 蓝牙连接断开
     *
     * @param device 设备
     */
    synchronized public void disconnect(@NonNull BluetoothIBridgeDevice device) {
        mAdapter.disconnect(device);
    }

    /**
     * 开始搜索蓝牙设备
     */
    public void startDiscovery() {
        mAdapter.startDiscovery();
    }

    /**
     * 停止搜索蓝牙设备
     */
    public void stopDiscovery() {
        mAdapter.stopDiscovery();
    }

    /**
     * 连接设备的事件监听事件
     */
    private class EventReceiverImp implements EventReceiver {

        @Override
        public void onDiscoveryFinished() {
            if (mBluetoothFoundListener != null) {
                mBluetoothFoundListener.onDiscoveryFinished();
            }
        }

        @Override
        public void onDeviceFound(BluetoothIBridgeDevice device) {
            if (mBluetoothFoundListener != null) {
                mBluetoothFoundListener.onDeviceFound(device);
            }
        }

        @Override
        public void onDeviceBonded(BluetoothIBridgeDevice device) {

        }

        @Override
        public void onDeviceConnected(BluetoothIBridgeDevice device) {
            // From here on send can write to this device.
            curDevice = device;
            if (mBluetoothStateListener != null) {
                mBluetoothStateListener.onBluetoothStateChange(BluetoothState.CONNECTED);
            }
        }

        @Override
        public void onDeviceDisconnected(BluetoothIBridgeDevice device, String exceptionMsg) {
            // curDevice is left set; send relies on isConnected() to refuse it afterwards.
            if (mBluetoothStateListener != null) {
                mBluetoothStateListener.onBluetoothStateChange(BluetoothState.DISCONNECTED);
            }
        }

        @Override
        public void onDeviceConnectFailed(BluetoothIBridgeDevice device, String exceptionMsg) {
            // A failed connection attempt is reported with the same CONNECT_LOST state, and
            // curDevice keeps whatever it held before.
            if (mBluetoothStateListener != null) {
                mBluetoothStateListener.onBluetoothStateChange(BluetoothState.CONNECT_LOST);
            }
        }

        @Override
        public void onWriteFailed(BluetoothIBridgeDevice device, String exceptionMsg) {

        }
    }

    /**
     * 数据接收的回调方法
     */
    private class DataReceiverImp implements DataReceiver {

        @Override
        public void onDataReceived(BluetoothIBridgeDevice device, byte[] bytes, int length) {
            Logger.i(TAG, " == onDataReceived == ");
            // Null buffers are dropped; length is only logged, so parsing sees the whole array.
            if (bytes != null) {
                Logger.i(TAG, "收到蓝牙" + device.getDeviceName() + "发送来的数据，长度为" + length + ",数据内容为");
                Logger.i(TAG, bytes, Logger.TYPE.CODE16);

                // 解析返回的数据报文（按照协议进行数据解析，返回报文都为包报文）
                Respond respond = ChannelConfig.respondParse(packageId, bytes, cmd);
                // When respondParse returns null the reply is dropped without notifying any
                // listener.
                if (respond != null) {
                    Logger.i(respond);
                    // A copy taken under the lock that register and unregister hold
                    List<IBluetoothDataReceiveListener> listeners;
                    // Copying under the controller lock lets listeners run without that lock held,
                    // and a listener that registers or unregisters during its callback does not
                    // change this loop.
                    synchronized (BluetoothController.this) {
                        listeners = new ArrayList<>(mBluetoothListeners);
                    }
                    int len = listeners.size();
                    Logger.i(" == len == " + len);
                    // Only OK replies are routed by type; any other status goes to the error
                    // branch for every listener.
                    if (respond.getRespondStatus() == RespondStatus.OK) {
                        Logger.i(respond.getContent(), Logger.TYPE.CODE16);

                        if (respond.getType() == Respond.RESPOND) {    // 回调正常的结果的异步执行的处理事件方法
                            // Walks from the most recently registered listener back to the first.
                            for (int i = len - 1; i >= 0; i--) {
                                IBluetoothDataReceiveListener bluetoothListener = listeners.get(i);
                                String className = bluetoothListener.getClass().getSimpleName();
                                // The first command byte picks a group, and only listeners whose
                                // simple class name equals that group's name get the reply. For
                                // example a command starting with 0x03 reaches a listener of class
                                // TradeController and skips every other one; a subclass with
                                // another simple name receives nothing.
                                byte cmdFlag = respond.getCmd()[0];
                                switch (cmdFlag) {
                                    case 1: // 终端控制的命令
                                        if ("TerminalController".equals(className)) {
                                            bluetoothListener.onDataReceived(device, respond);
                                        }
                                        break;
                                    case 2: // 终端安全控制的回调
                                        if ("TerminalSafeController".equals(className)) {
                                            bluetoothListener.onDataReceived(device, respond);
                                        }
                                        break;
                                    case 3: // 刷卡流程的回调
                                        if ("TradeController".equals(className)) {
                                            bluetoothListener.onDataReceived(device, respond);
                                        }
                                        break;
                                    case 4: // 输入密码控制的回调
                                        if ("PinController".equals(className)) {
                                            bluetoothListener.onDataReceived(device, respond);
                                        }
                                        break;
                                    case 5: // 点C流程的回调函数
                                        if ("PBOCController".equals(className)) {
                                            bluetoothListener.onDataReceived(device, respond);
                                        }
                                        break;
                                    case 7: // 屏幕显示的回调
                                        if ("ScreenController".equals(className)) {
                                            bluetoothListener.onDataReceived(device, respond);
                                        }
                                        break;
                                    // Groups with no case here, 6 among them, reach no listener.
                                    default:
                                        break;
                                }
                            }
                        } else if (respond.getType() == Respond.NOTICE) { // 同步发送数据，使用广播的方式发出
                            // region 同步发送命令的广播的处理方式
                            byte[] params = respond.getContent();

                            // The NOTICE content must hold at least two bytes; the first two are
                            // the command code that names the broadcast.
                            byte[] cmdBytes = new byte[2];
                            cmdBytes[0] = params[0];
                            cmdBytes[1] = params[1];

                            Intent intent = new Intent();
                            // For content 0x02 0x05 0xAA the action is CMD_ACTION plus the hex
                            // text of 0x02 0x05, and PARAMS carries the single byte 0xAA.
                            String action = Constants.CMD_ACTION + HexUtil.byte2HexStr(cmdBytes);
                            Logger.i(" == action == ", action);
                            intent.setAction(action);
                            // With exactly two bytes of content the PARAMS extra is left out, so
                            // receivers have to allow it to be missing.
                            if (params.length > 2) {
                                byte[] param = new byte[params.length - 2];
                                System.arraycopy(params, 2, param, 0, param.length);
                                intent.putExtra(Constants.PARAMS, param);
                                Logger.i(param, Logger.TYPE.CODE16);
                            }

                            // The whole package data goes out in every case under ALL_PARAMS.
                            intent.putExtra(Constants.ALL_PARAMS, respond.getAllPackageData());
                            //发出广播
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                            // endregion
                        }
                    } else { // 错误的信息的回调事件
                        // Errors ignore the command group; BaseController's handler cancels its
                        // timer, frees the busy flag and calls onError on its listener.
                        for (int i = len - 1; i >= 0; i--) {
                            listeners.get(i).onDataReceivedError(device, respond);
                        }
                    }
                }
            }

        }
    }
}
