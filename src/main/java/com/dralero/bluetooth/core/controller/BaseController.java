package com.dralero.bluetooth.core.controller;

import android.content.Context;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

import com.dralero.bluetooth.core.controller.constants.WaitEnum;
import com.dralero.bluetooth.core.listener.IBluetoothDataReceiveListener;
import com.dralero.bluetooth.core.listener.base.IErrorListener;
import com.dralero.bluetooth.ibridge.BluetoothIBridgeDevice;
import com.dralero.bluetooth.model.Respond;
import com.dralero.util.Logger;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * <p>描述：功能控制模块基础类</p>
 */
public abstract class BaseController<T extends IErrorListener> implements IBluetoothDataReceiveListener {

    /**
     * 默认的命令等待超时时间
     */
    protected static final int DEFAULT_TIMEOUT = 60;

    /**
     * SDK是否可以使用
     */
    protected static volatile WaitEnum wait;

    /**
     * wait is static, so the busy state is shared by every controller. A command sent by one
     * controller blocks sendAndStartTimer on all of them.
     */
    protected Context context;
    private BluetoothController bluetoothController;
    protected T baseListener;
    private Timer timeoutTimer;

    public BaseController(@NonNull Context context) {
        this.context = context;
        this.bluetoothController = BluetoothController.getInstance(context);

        // Constructing any controller frees the shared busy flag, even while another controller's
        // command is still pending.
        wait = WaitEnum.FREE;
        registerBluetoothListener();
    }


    //region 蓝牙相关操作

    /**
     * 注册蓝牙回调的监听事件
     */
    protected synchronized final void registerBluetoothListener() {
        bluetoothController.registerBluetoothListener(this);
    }

    /**
     * 移除蓝牙回调事件监听
     */
    protected synchronized final void unRegisterBluetoothListener() {
        // 移除事件监听器
        wait = WaitEnum.FREE;
        bluetoothController.unRegisterBluetoothListener(this);
    }
    //endregion

    /**
     * 重置终端的等待状态
     */
    public void resetSDKStatus() {
        wait = WaitEnum.FREE;
    }

    /**
     * 设置事件监听回调
     *
     * @param baseListener 错误事件回调信息
     */
    public void setListener(@NonNull T baseListener) {
        this.baseListener = baseListener;
    }

    //region 发送消息的动作

    /**
     * 同步阻塞的方式发送消息，返回结果为是否发送成功，并且等待响应结果
     *
     * @param cmd    命令
     * @param params 参数
     */
    protected synchronized boolean send(@NonNull byte[] cmd, byte[] params) throws IOException {

        // Unlike sendAndStartTimer, this ignores the busy flag and starts no timeout. wait then
        // stays WAIT until a reply, an error or resetSDKStatus frees it.
        boolean status = bluetoothController.send(cmd, params);
        if (status) {
            wait = WaitEnum.WAIT;
        }

        return status;
    }

    /**
     * 异步阻塞方式发送指令，并且指定单独设置命令超时
     *
     * @param cmd     指令
     * @param params  参数
     * @param timeout 超时时间（单位：秒）
     * @return 数据发送是否成功
     * @throws IOException
     */
    public synchronized boolean sendAndStartTimer(@NonNull byte[] cmd, byte[] params, @IntRange(from = 1) int timeout) throws IOException {
        boolean status;
        // Only one timed command may be outstanding across all controllers. While busy, this
        // returns false without sending anything. The flag is shared, so the class lock guards it.
        synchronized (BaseController.class) {
            if (wait == WaitEnum.FREE) {
                status = bluetoothController.send(cmd, params);
                if (status) {
                    wait = WaitEnum.WAIT;
                    setTimeOut(timeout);
                }
            } else {
                status = false;
            }
        }

        return status;
    }

    /**
     * 使用默认超时时间发送指令
     *
     * @param cmd    命令
     * @param params 参数
     * @return 数据发送是否成功
     */
    public synchronized boolean sendAndStartTimer(@NonNull byte[] cmd, byte[] params) throws IOException {
        return sendAndStartTimer(cmd, params, DEFAULT_TIMEOUT);
    }
    //endregion



    //region 处理等待超时的定时器
    /**
     * 设置默认的定时器
     */
    protected void setTimeoutTimer() {
        setTimeOut(DEFAULT_TIMEOUT);
    }

    /**
     * 设置设置超时时间
     *
     * @param time 以秒为单位
     */
    protected synchronized void setTimeOut(@IntRange(from = 1) int time) {
        // A cancelled Timer cannot be rescheduled, so a fresh one is made. Cancelling the old one
        // stops an earlier command from firing onTimeout later.
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
        timeoutTimer = new Timer();
        // Converts seconds to milliseconds. For example, the default of 60 becomes 60000 ms.
        timeoutTimer.schedule(new CommandTimeout(), time * 1000);
    }

    /**
     * 释放掉定时器对象
     */
    protected synchronized void cancelTimer() {
        wait = WaitEnum.FREE;
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
        timeoutTimer = null;
    }

    //endregion


    //region 接收数据的回调事件

    @Override
    public synchronized void onDataReceived(BluetoothIBridgeDevice device, Respond respond) {
        // A subclass that overrides this must still call it. Otherwise the timer fires onTimeout
        // after a valid reply and the busy flag stays set.
        cancelTimer();
    }

    @Override
    public synchronized void onDataReceivedError(BluetoothIBridgeDevice device, Respond respond) {
            // The timer is cancelled before onError, so a timeout cannot also be reported for the
            // same failed command.
            cancelTimer();
            if (baseListener != null) {
                baseListener.onError(respond.getRespondStatus().getStatus(), respond.getRespondStatus().getMsg());
            }
    }
    //endregion


    @Override
    protected void finalize() throws Throwable {
        // Removes this controller from the singleton's list. It also frees the shared busy flag
        // for every controller.
        unRegisterBluetoothListener();
        super.finalize();
    }


    /**
     * 超时事件的Timer，超时时间为设置的时间
     */
    private class CommandTimeout extends TimerTask {
        /** The timer this task was scheduled on, the current one when it was made. */
        private final Timer timer = timeoutTimer;

        @Override
        public void run() {
            Logger.i(" == CommandTimeout == ");
            // This runs on the Timer thread. Under the controller's lock it frees the busy flag only
            // while its timer is still current, not once a reply or a newer command replaced it; it
            // frees the flag before notifying, so the listener may send again from onTimeout.
            synchronized (BaseController.this) {
                if (timer != timeoutTimer) {
                    return;
                }
                wait = WaitEnum.FREE;
            }
            if (baseListener != null) {
                baseListener.onTimeout();
            }
        }
    }
}
