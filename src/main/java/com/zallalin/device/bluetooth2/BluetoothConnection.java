/*
 * Drives a Bluetooth RFCOMM link to the remote device held by a BluetoothConnector and offers it
 * through the DeviceLink read, write and cancel calls. open runs the connector's step, then
 * connect builds and connects an insecure RFCOMM socket, sets the connected flag and notifies the
 * listener. write and readWithTimeout open the link themselves whenever isReady is false, and on
 * I/O failure they drop the socket so the next call reopens. The socket and the connected flag are
 * shared with BluetoothStateReceiver, which updates the flag from system broadcasts. The context
 * must be set before registerReceiver, and the manager before open.
 */
package com.zallalin.device.bluetooth2;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.util.Log;

import com.zallalin.device.error.CancelReason;
import com.zallalin.device.error.ChannelException;
import com.zallalin.device.bluetooth.BluetoothConnector;
import com.zallalin.sdk.Converter;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import lombok.SneakyThrows;

/**
 * 蓝牙链接类
 *
 */
public class BluetoothConnection extends CharacterDevice {
    private Context context;
    /**
     * Package-private because BluetoothStateReceiver reads the device address and adapter from it;
     * open and connect fail if it is unset.
     */
    BluetoothConnector manager;
    private BluetoothSocket socket;
    /**
     * Separate from CharacterDevice's flag; volatile so a cancel from another thread is seen by
     * the polling loop in readWithTimeout within one 100 ms sleep.
     */
    private volatile boolean cancelled;
    /**
     * Read timeout in milliseconds used by read; readWithTimeout turns it into 100 ms polls.
     */
    private int timeout;
    private Lock lock;
    private Exception lastError;
    /**
     * Package-private so the receiver can notify it on disconnect; may be null, in which case
     * connect and the receiver skip the callbacks.
     */
    ConnectionListener listener;
    private BluetoothStateReceiver receiver;
    /**
     * 蓝牙是否已连接
     */
    boolean connected;
    /**
     * Starts true so unregisterReceiver does nothing before registerReceiver has run.
     */
    private boolean receiverReleased = true;

    /**
     * 构造函数
     */
    public BluetoothConnection() {
        // Every constructor creates the lock; context and listener may be left null, and context
        // can be supplied later through setContext.
        lock = new ReentrantLock();
        lock.newCondition();
    }

    public BluetoothConnection(ConnectionListener listener) {
        lock = new ReentrantLock();
        lock.newCondition();
        this.listener = listener;
    }

    public BluetoothConnection(ConnectionListener listener, Context context) {
        this.context = context;
        lock = new ReentrantLock();
        lock.newCondition();
        this.listener = listener;
    }

    public BluetoothConnection(Context context) {
        this.context = context;
        lock = new ReentrantLock();
        lock.newCondition();
    }

    /**
     * 注册蓝牙广播通知
     */
    public void registerReceiver() {
        // The context must be non-null here; each call builds a new receiver, and setting
        // receiverReleased to false lets unregisterReceiver release it once.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.addAction("android.bluetooth.device.action.PAIRING_REQUEST");
        filter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
        filter.addAction("android.bluetooth.adapter.action.SCAN_MODE_CHANGED");
        filter.addAction("android.bluetooth.adapter.action.REQUEST_DISCOVERABLE");
        filter.setPriority(Integer.MAX_VALUE);
        receiver = new BluetoothStateReceiver(this);
        getContext().registerReceiver(receiver, filter);
        receiverReleased = false;
    }

    /*
    setters and getters 开始
     */

    public void setContext(Context context) {
        this.context = context;
    }

    public void setManager(BluetoothConnector manager) {
        this.manager = manager;
    }

    @Override
    public void setDeviceInfo(DeviceInfo deviceInfo) {
        // A Bluetooth link carries no DeviceInfo, so both this setter and getDeviceInfo throw.
        throw new UnsupportedOperationException();
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    /*
    setters and getters 结束
     */

    /**
     * 向蓝牙中写入数据
     * @param data 要写入的数据
     */
    @Override
    @SneakyThrows
    public void write(byte[] data) {
        // A dropped or failed link is reopened first. On an IOException the socket is closed and
        // it and the flag are cleared so the next call opens again. @SneakyThrows lets the
        // checked DeviceException escape although the interface declares none.
        try {
            // 未连接时先打开连接
            if (!isReady()) {
                open();
            }
            socket.getOutputStream().write(data);
            Log.i(getClass().getSimpleName(), "蓝牙发送数据：" + Converter.bytesToHexString(data));
        } catch (IOException ex) {
            closeSocket();
            connected = false;
            throw new DeviceException(ErrorType.Write, "蓝牙发送数据失败。", ex);
        }
    }

    /**
     * 从蓝牙中读数据
     * @param timeout 超时时间
     * @return 读到的数据
     */
    @Override
    @SneakyThrows
    public byte[] readWithTimeout(int timeout) {
        byte[] readBuffer;
        // The timeout becomes a count of 100 ms polls: 3000 gives 30 polls, about 3 s; any value
        // under 100 gives 0, so the loop is skipped and a TimeoutException follows at once unless
        // cancelled.
        int waitNum = timeout / 100, readNum = 0;
        // 未连接时先打开连接
        if (!isReady()) {
            try {
                open();
            } catch (DeviceException ex) {
                // An open failure reaches callers of read as a timeout, not as a DeviceException.
                throw new TimeoutException("打开蓝牙失败。");
            }
        }
        readBuffer = new byte[BUFFER_SIZE];
        InputStream inputStream;
        byte[] data;
        try {
            inputStream = socket.getInputStream();
            while (waitNum > 0 && !cancelled) {
                // available is polled instead of blocking in read, so the loop can notice
                // cancellation and the deadline.
                readNum = inputStream.available();
                if (readNum > 0) {
                    // One read takes what is there, up to BUFFER_SIZE (4096) bytes, and the copy
                    // trims the buffer to that count; a read result of -1 makes copyOf throw,
                    // which ends in the general catch below.
                    data = Arrays.copyOf(readBuffer, inputStream.read(readBuffer));
                    Log.i(getClass().getSimpleName(), "蓝牙收到数据：" + Converter.bytesToHexString(data));
                    return data;
                }
                SystemClock.sleep(100);
                waitNum--;
            }

            if (cancelled) {
                throw new ChannelException(CancelReason.Pad, "用户已取消操作");
            } else {
                throw new TimeoutException("蓝牙读取数据超时。");
            }
        } catch (ChannelException ex) {
            // Rethrown as is so that a cancel is not turned into a timeout by the general catch
            // below.
            throw ex;
        } catch (TimeoutException ex) {
            throw new TimeoutException("蓝牙读取数据超时。");
        } catch (Exception ex) {
            // Any other failure counts as a broken link. The socket is closed and state is cleared
            // so the next call reopens, and the caller sees a TimeoutException.
            connected = false;
            closeSocket();
            throw new TimeoutException("蓝牙读取数据失败。");
        }
    }

    public Context getContext() {
        return this.context;
    }

    @Override
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * 释放监听
     */
    public void unregisterReceiver() {
        // receiverReleased guards against a second unregister, which Context.unregisterReceiver
        // rejects with an exception.
        if (this.receiver != null && !this.receiverReleased) {
            this.receiverReleased = true;
            this.context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * 打开蓝牙，并匹配设备，链接
     *
     * @throws DeviceException 打开蓝牙异常
     */
    @Override
    public void open() throws DeviceException {
        // 如果连接过，则关闭连接
        if (isReady()) {
            // close also unregisters the state receiver, so after reopening a ready link no
            // broadcasts arrive until registerReceiver runs again.
            close();
        } else if (socket != null) {
            // The socket of a dropped link is closed before it is replaced.
            closeSocket();
        }
        Log.i(getClass().getSimpleName(), "1.蓝牙打开,匹配");
        // 打开蓝牙并匹配设备
        manager.connect();
        // 进行链接处理
        connect();

    }

    /**
     * Creates an RFCOMM socket to the connector's remote device and blocks until it connects or
     * fails. Creation errors come out as RuntimeException and connect errors as DeviceException of
     * type Open, both leaving connected false; success sets connected and calls
     * listener.onConnected. BluetoothStateReceiver also calls this when a bond completes.
     */
    public void connect() throws DeviceException {
        // 步骤二
        try {
            Log.i(getClass().getSimpleName(), "2.socketClient连接");
            UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
            socket = getManager().getRemoteDevice().createInsecureRfcommSocketToServiceRecord(uuid);
        } catch (Exception ex) {
            connected = false;
            throw new RuntimeException(ex.getMessage(), ex);
        }
        try {
            socket.connect();
        } catch (IOException ex) {
            // socket is set to null so that isReady reports false and the next write or read opens
            // again.
            socket = null;
            connected = false;
            throw new DeviceException(ErrorType.Open, "蓝牙socketClient连接失败。");
        }
        connected = true;
        if (listener != null) {
            listener.onConnected();
        }
    }

    /**
     * 关闭蓝牙连接
     */
    @Override
    public void close() {
        // The finally block clears the socket and flag even when close throws, leaving the object
        // ready for open. The receiver is unregistered only when a socket was closed.
        try {
            if (socket != null) {
                socket.close();
                unregisterReceiver();
                connected = false;
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            socket = null;
            connected = false;
        }
    }

    /**
     * Closes the socket of a broken link and drops it; the receiver stays registered.
     */
    private void closeSocket() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        // Reached after an IOException too, so the socket is dropped either way; clearing
        // connected is left to the caller.
        socket = null;
    }

    /**
     * 从蓝牙中读数据
     */
    @Override
    @SneakyThrows
    public byte[] read() {
        // Applies the stored timeout; a pending lastError is looked at only when the read returned
        // data, and it is cleared before being rethrown as a TimeoutException.
        byte[] data = readWithTimeout(getTimeout());
        if (lastError != null) {
            TimeoutException temp = new TimeoutException(lastError.getMessage());
            lastError = null;
            throw temp;
        }
        return data;
    }

    /**
     * 中断，释放资源
     */
    @Override
    public void cancel() {
        Log.i(getClass().getSimpleName(), "设置中断:true");
        // Only sets the flag: a readWithTimeout in progress sees it at its next poll and throws
        // ChannelException, and the flag stays set, so later reads throw too until resetCancel.
        this.cancelled = true;
    }

    /**
     * 继续读
     */
    @Override
    public void resetCancel() {
        Log.i(getClass().getSimpleName(), "设置中断:false");
        this.cancelled = false;
    }

    /**
     * 清除缓存
     */
    @Override
    public void clearCache() {
        // 不用清除缓存
    }

    /**
     * 是否准备完毕
     *
     * @return true（如果已经链接）
     */
    public boolean isReady() {
        // All three must hold: a socket, the connected flag (cleared by the receiver on ACL
        // disconnect) and the socket's own isConnected. After a disconnect broadcast the flag
        // alone makes this false, so the next write reopens.
        boolean socketConnected = false;
        if (socket != null) {
            socketConnected = socket.isConnected();
        }
        return socket != null && connected && socketConnected;
    }

    public BluetoothConnector getManager() {
        return manager;
    }

    @Override
    public DeviceInfo getDeviceInfo() {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getTimeout() {
        return timeout;
    }

    public boolean isConnected() {
        return connected;
    }
}
