/*
 * Owns every live RFCOMM link, keyed by device. An outgoing link comes from connect, which opens
 * it on a worker thread guarded by a timer; an incoming one comes from listen, which accepts a
 * single link in SERVER mode. Both paths end in connected, which registers the link and starts its
 * Connection read thread. That thread hands frames to a snapshot of the registered receivers and,
 * when the stream fails, removes the link and posts MESSAGE_DEVICE_DISCONNECTED. mConnections and
 * mDataReceivers are shared across these threads and are only touched under the manager's lock.
 * Every outcome reaches the caller as a Handler message, never as an exception.
 */
package com.dralero.bluetooth.ibridge;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dralero.bluetooth.ibridge.constants.ChannelConfig;
import com.dralero.bluetooth.ibridge.constants.ConnectMode;
import com.dralero.bluetooth.ibridge.listener.DataReceiver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * SPP(RFCOMM)连接管理：连接、监听、收发。每个连接有一个读线程，按当前通道的报文格式切出整包，
 * 交给数据接收者；连接事件以 BluetoothIBridgeAdapter 的 MESSAGE_* 消息发给 Handler。
 */
class BluetoothIBridgeConnManager {

    /**
     * The standard Serial Port Profile service UUID, used both for outgoing sockets and for the
     * listening service record.
     */
    static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    static final ConnectMode[] DefaultConnectModes = {ConnectMode.CLIENT};

    private final Handler mHandler;
    private final List<DataReceiver> mDataReceivers = new ArrayList<DataReceiver>();
    /**
     * Keys are matched by BluetoothIBridgeDevice.equals, which compares addresses, so one address
     * maps to at most one entry.
     */
    private final Map<BluetoothIBridgeDevice, Connection> mConnections = new HashMap<BluetoothIBridgeDevice, Connection>();
    /**
     * Only stored and returned here; nothing in this class acts on these modes.
     */
    private ConnectMode[] mSmartConnectModes = DefaultConnectModes;
    private ConnectMode mConnectMode = ConnectMode.CLIENT;
    private boolean mAutoBond;
    /**
     * When true, connect opens an authenticated (secure) socket; when false, it opens an insecure
     * one.
     */
    private boolean mLinkKeyNeedAuthenticated = true;
    private String mPincode;
    private BluetoothServerSocket mServerSocket;

    BluetoothIBridgeConnManager(Handler handler) {
        mHandler = handler;
    }

    /**
     * Registering the same receiver twice has no effect, so each frame reaches it once.
     */
    synchronized void registerDataReceiver(DataReceiver receiver) {
        if (!mDataReceivers.contains(receiver))
            mDataReceivers.add(receiver);
    }

    synchronized void unregisterDataReceiver(DataReceiver receiver) {
        mDataReceivers.remove(receiver);
    }

    /**
     * Returns a copy, so callers can iterate it while read threads remove entries.
     */
    synchronized List<BluetoothIBridgeDevice> getCurrentConnectedDevice() {
        return new ArrayList<BluetoothIBridgeDevice>(mConnections.keySet());
    }

    /**
     * 作为服务端等待一个设备连入
     */
    void listen() {
        // Does nothing unless the mode is SERVER and no server socket is open yet.
        if (mServerSocket != null || mConnectMode != ConnectMode.SERVER)
            return;
        new Thread("iBridge-listen") {
            public void run() {
                try {
                    mServerSocket = BluetoothAdapter.getDefaultAdapter()
                            .listenUsingRfcommWithServiceRecord("iBridge", SPP_UUID);
                    // accept blocks until a device connects; closing the server socket (for
                    // example from destroy) makes it throw, which ends this thread.
                    BluetoothSocket socket = mServerSocket.accept();
                    connected(BluetoothIBridgeDeviceFactory.getDefaultFactory()
                            .createDevice(socket.getRemoteDevice()), socket);
                } catch (IOException e) {
                    BluetoothIBridgeAdapter.log("listen: " + e.getMessage());
                } finally {
                    // The server socket is closed after one accept, successful or not, so each
                    // listen call takes at most one incoming link.
                    closeServerSocket();
                }
            }
        }.start();
    }

    /**
     * 在新线程中连接，timeout 秒内未连上则关闭 socket，按连接失败上报。已连着的设备不再开第二条连接
     * （两个读线程会分抢同一条链路上的报文），直接按已连接上报
     */
    void connect(final BluetoothIBridgeDevice device, final int timeout) {
        synchronized (this) {
            if (mConnections.containsKey(device)) {
                // Reports an already-linked device as connected without opening a second socket.
                post(BluetoothIBridgeAdapter.MESSAGE_DEVICE_CONNECTED, device, null);
                return;
            }
        }
        new Thread("iBridge-connect") {
            public void run() {
                BluetoothDevice dev = device.getBluetoothDevice();
                BluetoothSocket socket = null;
                Timer timer = new Timer();
                try {
                    // createBond only starts bonding; the socket is created and connected without
                    // waiting for bonding to finish.
                    if (mAutoBond && !device.isBonded())
                        dev.createBond();
                    socket = mLinkKeyNeedAuthenticated ? dev.createRfcommSocketToServiceRecord(SPP_UUID)
                            : dev.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
                    final BluetoothSocket s = socket;
                    // Watchdog: if socket.connect still blocks after timeout seconds (for example
                    // 10 gives 10000 ms), closing the socket makes connect throw, and the catch
                    // reports MESSAGE_DEVICE_CONNECT_FAILED. A timeout of 0 closes the socket at
                    // once.
                    timer.schedule(new TimerTask() {
                        public void run() {
                            close(s);
                        }
                    }, timeout * 1000L);
                    socket.connect();
                    // Cancelled before connected runs, so the timer can't close a socket that has
                    // just succeeded; cancel also ends the timer's thread.
                    timer.cancel();
                    connected(device, socket);
                } catch (Exception e) {
                    timer.cancel();
                    // socket is still null if socket creation itself failed; close accepts null.
                    close(socket);
                    post(BluetoothIBridgeAdapter.MESSAGE_DEVICE_CONNECT_FAILED, device, e.getMessage());
                }
            }
        }.start();
    }

    private void connected(BluetoothIBridgeDevice device, BluetoothSocket socket) throws IOException {
        // If getting the socket streams fails, the IOException goes back to the caller: connect
        // reports it as a connect failure, and listen logs it.
        Connection connection = new Connection(device, socket);
        synchronized (this) {
            // Registered before the read thread starts, so the thread's removal on an early
            // failure always finds this entry.
            mConnections.put(device, connection);
        }
        device.mConnected = true;
        connection.start();
        post(BluetoothIBridgeAdapter.MESSAGE_DEVICE_CONNECTED, device, null);
    }

    /**
     * Only closes the socket; the read thread then fails its read and does the cleanup itself, so
     * the device stays in the map and reads as connected until that thread has finished.
     */
    void disconnect(BluetoothIBridgeDevice device) {
        Connection connection;
        synchronized (this) {
            connection = mConnections.get(device);
        }
        if (connection != null)
            close(connection.mSocket);
    }

    /**
     * Blocks the calling thread for the write and flush. A missing link and an I/O error are both
     * reported as MESSAGE_WRITE_FAILED rather than thrown. The first length bytes of buffer are
     * sent.
     */
    void write(BluetoothIBridgeDevice device, byte[] buffer, int length) {
        Connection connection;
        synchronized (this) {
            connection = mConnections.get(device);
        }
        try {
            if (connection == null)
                throw new IOException("not connected");
            connection.mOut.write(buffer, 0, length);
            connection.mOut.flush();
        } catch (IOException e) {
            post(BluetoothIBridgeAdapter.MESSAGE_WRITE_FAILED, device, e.getMessage());
        }
    }

    ConnectMode[] getSmartConnectModes() {
        return mSmartConnectModes;
    }

    void setSmartConnectModes(ConnectMode[] modes) {
        mSmartConnectModes = modes;
    }

    void destroy() {
        // Stops listening first, then closes every link through a copied list, because each read
        // thread removes its own entry as it ends.
        closeServerSocket();
        for (BluetoothIBridgeDevice device : getCurrentConnectedDevice())
            disconnect(device);
    }

    void setLinkKeyNeedAuthenticated(boolean authenticated) {
        mLinkKeyNeedAuthenticated = authenticated;
    }

    void setConnectMode(ConnectMode mode) {
        mConnectMode = mode;
    }

    void setAutoBond(boolean auto) {
        mAutoBond = auto;
    }

    void setPincode(String pincode) {
        mPincode = pincode;
    }

    /**
     * 自动配对：PIN 方式写入配对码，确认方式直接确认
     */
    void onPairingRequested(BluetoothIBridgeDevice device, int variant, int passkey) {
        // Acts only when auto-bond is on. A PIN request with no pincode set, and any variant other
        // than PIN or passkey confirmation, is left to the system.
        if (device == null || !mAutoBond)
            return;
        BluetoothDevice dev = device.getBluetoothDevice();
        try {
            if (variant == BluetoothDevice.PAIRING_VARIANT_PIN && mPincode != null)
                dev.setPin(mPincode.getBytes());
            else if (variant == BluetoothDevice.PAIRING_VARIANT_PASSKEY_CONFIRMATION)
                dev.setPairingConfirmation(true);
        } catch (SecurityException e) {
            BluetoothIBridgeAdapter.log("pairing: " + e.getMessage());
        }
    }

    /**
     * Synchronized so that destroy and the listen thread's finally block can't both close the
     * server socket or race on the null check.
     */
    private synchronized void closeServerSocket() {
        if (mServerSocket != null) {
            try {
                mServerSocket.close();
            } catch (IOException e) {
                BluetoothIBridgeAdapter.log(e.getMessage());
            }
            mServerSocket = null;
        }
    }

    private static void close(BluetoothSocket socket) {
        try {
            if (socket != null)
                socket.close();
        } catch (IOException e) {
            BluetoothIBridgeAdapter.log(e.getMessage());
        }
    }

    /**
     * msg.obj is the device; the bundle's exception entry is null on success and holds the error
     * text on failure.
     */
    private void post(int what, BluetoothIBridgeDevice device, String exceptionMessage) {
        Message msg = mHandler.obtainMessage(what, device);
        Bundle bundle = new Bundle();
        bundle.putString(BluetoothIBridgeAdapter.MyHandler.BUNDLE_EXCEPTION, exceptionMessage);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    /**
     * 一个连接的读线程：循环读出整包，空包跳过；流结束或出错即断开
     */
    private class Connection extends Thread {
        final BluetoothIBridgeDevice mDevice;
        final BluetoothSocket mSocket;
        final InputStream mIn;
        final OutputStream mOut;

        Connection(BluetoothIBridgeDevice device, BluetoothSocket socket) throws IOException {
            super("iBridge-read");
            mDevice = device;
            mSocket = socket;
            mIn = socket.getInputStream();
            mOut = socket.getOutputStream();
        }

        @Override
        public void run() {
            String reason = null;
            try {
                while (true) {
                    // Blocks until the current channel format yields a whole frame. The format is
                    // fetched on every pass, so a setChannel call applies from the next frame on.
                    byte[] frame = ChannelConfig.getInstance().getPackageParse().read(mIn);
                    if (frame == null)
                        continue;
                    List<DataReceiver> receivers;
                    synchronized (BluetoothIBridgeConnManager.this) {
                        // Receivers are copied under the lock and called outside it, so a callback
                        // can register or unregister receivers without deadlock. Callbacks run on
                        // this read thread.
                        receivers = new ArrayList<DataReceiver>(mDataReceivers);
                    }
                    for (DataReceiver receiver : receivers)
                        receiver.onDataReceived(mDevice, frame, frame.length);
                }
            } catch (Exception e) {
                // PackageParse 读到流尾时抛 EOFException，与其它异常一样按断开处理
                reason = e.getMessage();
            }
            // Cleanup order: close the socket, clear the device flag, drop the map entry, then
            // post the message, so a handler reacting to the disconnect already sees the device as
            // gone.
            close(mSocket);
            mDevice.mConnected = false;
            synchronized (BluetoothIBridgeConnManager.this) {
                mConnections.remove(mDevice);
            }
            post(BluetoothIBridgeAdapter.MESSAGE_DEVICE_DISCONNECTED, mDevice, reason);
        }
    }
}
