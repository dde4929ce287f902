/*
 * Wraps Android's BluetoothAdapter as a process-wide singleton that discovers devices, connects to
 * them and sends data through a BluetoothIBridgeConnManager. The constructor turns Bluetooth on,
 * restores smart-connect modes from a private file into the manager, and registers a broadcast
 * receiver. System broadcasts, plus messages posted to MyHandler (the handler given to the
 * manager), are fanned out to the registered EventReceivers by onEventReceived. Data receivers are
 * passed straight to the manager and not kept here. destroy saves the manager's modes, shuts it
 * down, unregisters the receiver and clears the singleton, so the next getDefaultAdapter builds a
 * fresh instance.
 */
package com.dralero.bluetooth.ibridge;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dralero.bluetooth.ibridge.constants.BondStatus;
import com.dralero.bluetooth.ibridge.constants.ConnectMode;
import com.dralero.bluetooth.ibridge.listener.DataReceiver;
import com.dralero.bluetooth.ibridge.listener.EventReceiver;
import com.dralero.util.Logger;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 蓝牙模块控制入口
 */
public class BluetoothIBridgeAdapter {

    static final String TAG = "BluetoothIBridgeAdapter";
    // 事件消息类型
    static final int MESSAGE_DEVICE_FOUND = 0;// 设备搜索到
    static final int MESSAGE_DISCOVERY_FINISHED = 1;// 搜索完成
    static final int MESSAGE_DEVICE_BONDED = 2;// 设备配对完成
    static final int MESSAGE_DEVICE_CONNECTED = 3;// 蓝牙连接成功
    static final int MESSAGE_DEVICE_DISCONNECTED = 4;// 蓝牙断开连接
    static final int MESSAGE_DEVICE_CONNECT_FAILED = 5;// 蓝牙连接失败
    static final int MESSAGE_WRITE_FAILED = 6;// 写入失败

    static final String VERSION_CODE = "iBridge_version1.1.0_2015.07.06";// 版本标识，请勿修改

    /**
     * Name of the SharedPreferences file that holds the last connected device; the next two
     * constants are the keys inside it.
     */
    final static String LAST_CONNECTED_DEVICE = "last_connected_device";
    final static String LAST_CONNECTED_DEVICE_NAME = "last_connected_device_name";
    final static String LAST_CONNECTED_DEVICE_ADDRESS = "last_connected_device_address";

    /**
     * Set at the end of the constructor and cleared by destroy; getDefaultAdapter constructs only
     * while this is null.
     */
    static private BluetoothIBridgeAdapter sAdapter = null;

    private BluetoothAdapter mAdapter = null;

    /**
     * Set by startDiscovery before the scan starts; when true, onEventReceived drops found devices
     * that are not bonded.
     */
    private boolean mDiscoveryOnlyBonded = false;

    private Context mContext = null;

    private MyHandler mHandler = null;

    private ArrayList<EventReceiver> mEventReceivers;

    /**
     * The state this adapter wants, kept apart from the radio's real state; isEnabled re-enables
     * the radio when this is true but the system adapter has been turned off.
     */
    private boolean isEnable = false;

    /**
     * When false, pairing requests are not forwarded to the connection manager, so no pincode is
     * written automatically.
     */
    private boolean isAutoWritePincode = true;

    /**
     * Private, so the only way in is getDefaultAdapter. Order matters: mConnManager must exist
     * before syncSmartConnectModes, which hands it the stored modes, and the receiver is
     * registered only after the handler and manager exist, because broadcasts use both.
     */
    private BluetoothIBridgeAdapter(Context context) {
        // Destroys a previous instance so its receiver is unregistered; through getDefaultAdapter
        // this branch does not run, since that constructs only when sAdapter is null.
        if (sAdapter != null)
            sAdapter.destroy();

        //获取上下文
        mContext = context;
        //获取事件回调Handler，用于各事件间切换
        mHandler = new MyHandler(this);
        //获取系统蓝牙适配器
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        // Gets the handler, so events it posts are delivered through MyHandler to onEventReceived
        // on the handler's thread.
        mConnManager = new BluetoothIBridgeConnManager(mHandler);
        //启动蓝牙
        setEnabled(true);

        // Called with null, so it loads the saved modes, or writes and uses the defaults, and
        // applies them to the new manager.
        syncSmartConnectModes(null);
        //过滤器，当广播接收到过滤器事件时，广播接收器BroadcastReceiver收到回调通知
        IntentFilter filter = new IntentFilter();
        //发现设备广播
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        //扫描到结束广播
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        //蓝牙适配器状态改变广播
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        //配对模式更改广播
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        //配对请求广播
        filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        //连接请求广播
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        //关闭连接广播
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        // Assigned here because the field is final; destroy unregisters it through mContext, so
        // both must stay set until then.
        mReceiver = new InetBroadcastReceiver();
        //注册广播和过滤器
        mContext.registerReceiver(mReceiver, filter);

        // Set last, so the singleton refers only to an instance whose setup steps have all run.
        sAdapter = this;
    }

    /**
     * Skips a receiver already in the list, so each is notified once per event; the list is
     * created lazily on the first registration.
     */
    public synchronized void registerEventReceiver(EventReceiver receiver) {
        if (mEventReceivers == null)
            mEventReceivers = new ArrayList<EventReceiver>();

        if (!mEventReceivers.contains(receiver))
            mEventReceivers.add(receiver);
    }

    /**
     * Removing an unknown receiver, or calling this before any registration, does nothing.
     */
    public synchronized void unregisterEventReceiver(EventReceiver receiver) {
        if (mEventReceivers != null)
            mEventReceivers.remove(receiver);
    }

    /**
     * Delegates to the connection manager; after destroy the manager is null and the call is
     * ignored.
     */
    public synchronized void registerDataReceiver(DataReceiver receiver) {
        if (mConnManager != null)
            mConnManager.registerDataReceiver(receiver);
    }

    public synchronized void unregisterDataReceiver(DataReceiver receiver) {
        if (mConnManager != null)
            mConnManager.unregisterDataReceiver(receiver);
    }

    /**
     * The class lock makes concurrent first calls share one instance. The context from the first
     * call is kept, and later contexts are ignored until destroy clears the singleton.
     */
    public static synchronized BluetoothIBridgeAdapter getDefaultAdapter(Context context) {
        if (sAdapter == null)
            sAdapter = new BluetoothIBridgeAdapter(context);
        return sAdapter;
    }

    /**
     * 已经配对的蓝牙设备
     *
     * @return
     */
    public Set<BluetoothIBridgeDevice> getBondedDevices() {
        Set<BluetoothDevice> devList = mAdapter.getBondedDevices();
        Set<BluetoothIBridgeDevice> idevList = new HashSet<BluetoothIBridgeDevice>(
                devList.size());
        for (BluetoothDevice dev : devList) {
            idevList.add(BluetoothIBridgeDeviceFactory.getDefaultFactory().createDevice(dev));
        }
        return idevList;
    }

    /**
     * startDiscovery: 扫描蓝牙设备 <br/>
     *
     * @param onlyBonded 是否只上报已配对的设备
     */
    public void startDiscovery(boolean onlyBonded) {
        // Does nothing while disabled. A running scan is cancelled first so the new one starts
        // under the new onlyBonded filter; results arrive as ACTION_FOUND broadcasts and end with
        // ACTION_DISCOVERY_FINISHED.
        if (isEnabled() && mAdapter != null) {
            mDiscoveryOnlyBonded = onlyBonded;

            if (mAdapter.isDiscovering())
                mAdapter.cancelDiscovery();
            mAdapter.startDiscovery();

        }
    }

    /**
     * startDiscovery: 扫描所有蓝牙设备 <br/>
     */
    public void startDiscovery() {
        startDiscovery(false);
    }

    /**
     * stopDiscovery: 停止扫描蓝牙设备<br/>
     */
    public void stopDiscovery() {
        if (isEnabled() && mAdapter != null) {
            mAdapter.cancelDiscovery();
        }
    }

    /**
     * Returns the wanted state, not the radio's. If the flag is set but the system adapter is off,
     * it asks enable() again and stores that result, so a refused request turns the flag false. If
     * the flag is false, it returns false even when the radio is on.
     */
    public boolean isEnabled() {
        if (isEnable && mAdapter != null && !mAdapter.isEnabled())
            isEnable = mAdapter.enable();
        return isEnable;
    }

    /**
     * Compares against isEnabled(), which can itself switch the radio on. Example: flag true,
     * radio off, setEnabled(false): isEnabled() calls enable() and returns true, then the flag is
     * set to false. Turning off never disables the system adapter; it only makes the guarded
     * methods such as connect, send and listen do nothing.
     */
    public void setEnabled(boolean enabled) {
        if (isEnabled() != enabled) {
            isEnable = enabled;

            if (enabled) {
                if (mAdapter != null && !mAdapter.isEnabled())
                    mAdapter.enable();
            }
        }
    }

    /**
     * getCurrentConnectedDevice:获取当前连接中的设备<br/>
     *
     * @return 当前连接中的设备列表
     */
    public List<BluetoothIBridgeDevice> getCurrentConnectedDevice() {
        return mConnManager.getCurrentConnectedDevice();
    }

    /**
     * getLastConnectedDevice:获取上一个连接的设备<br/>
     *
     * @return 上一个连接的设备，没有记录时返回null
     */
    public BluetoothIBridgeDevice getLastConnectedDevice() {
        BluetoothIBridgeDevice device = null;

        SharedPreferences sp = mContext.getSharedPreferences(
                LAST_CONNECTED_DEVICE, Context.MODE_PRIVATE);
        if (sp != null) {
            String deviceAddress = sp.getString(LAST_CONNECTED_DEVICE_ADDRESS, "");

            // Only the address is read back; the stored name is not used here. An empty or
            // single-space address counts as no record, and null is returned.
            if (deviceAddress != null && !"".equals(deviceAddress) && !" ".equals(deviceAddress))
                device = BluetoothIBridgeDevice.createBluetoothIBridgeDevice(deviceAddress);
        }

        return device;
    }

    /**
     * device must be non-null. Name and address are written together with a synchronous commit,
     * and the result tells whether the write succeeded.
     */
    public boolean setLastConnectedDevice(BluetoothIBridgeDevice device) {
        SharedPreferences sp = mContext.getSharedPreferences(
                LAST_CONNECTED_DEVICE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(LAST_CONNECTED_DEVICE_NAME, device.getDeviceName());
        editor.putString(LAST_CONNECTED_DEVICE_ADDRESS, device.getDeviceAddress());
        return editor.commit();
    }

    /**
     * Clears every key in this preferences file, not only the two written by
     * setLastConnectedDevice; returns commit's result, or false when no preferences object was
     * obtained.
     */
    public boolean clearLastConnectedDevice() {
        SharedPreferences sp = mContext.getSharedPreferences(
                LAST_CONNECTED_DEVICE, Context.MODE_PRIVATE);
        boolean flag = false;
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.clear();
            flag = editor.commit();
        }
        return flag;
    }

    /**
     * listen:客户端监听<br/>
     */
    public void listen() {
        // Starts accepting incoming connections through the manager; ignored while disabled or
        // after destroy.
        if (isEnabled() && mConnManager != null) {
            mConnManager.listen();
        }
    }

    /**
     * connect:连接设备 <br/>
     *
     * @param device 蓝牙设备
     * @return 如果已发起连接，返回true，否则返回false
     */
    public boolean connect(BluetoothIBridgeDevice device) {
        // Passes a default timeout of 20 to the two-argument form.
        return connect(device, 20);
    }

    /**
     * connect: 指定超时时间连接蓝牙
     *
     * @param device
     * @param timeout
     * @return
     */
    public boolean connect(BluetoothIBridgeDevice device, int timeout) {
        // true means only that the manager was asked to connect, not that the link is up; it is
        // false while disabled, for a null device or after destroy.
        boolean flag = false;

        if (isEnabled() && device != null && mConnManager != null) {
            // A device that fails isValidDevice is logged and not passed on, so the method returns
            // false.
            if (!device.isValidDevice()) {
                Logger.v(TAG, "+++++++++++++++[" + Thread.currentThread().getName() + "] Unknown device!!!");
            } else {
                mConnManager.connect(device, timeout);
                flag = true;
            }
        }

        return flag;
    }

    public void disconnect(BluetoothIBridgeDevice device) {
        if (isEnabled() && device != null && mConnManager != null) {
            mConnManager.disconnect(device);
        }
    }

    /**
     * buffer and size go to the manager as given; the call is dropped without notice while
     * disabled, for a null device or after destroy.
     */
    public void send(BluetoothIBridgeDevice device, byte[] buffer, int size) {
        if (isEnabled() && device != null && mConnManager != null) {
            mConnManager.write(device, buffer, size);
        }
    }

    /**
     * Saves the manager's current modes before destroying it, because syncSmartConnectModes writes
     * nothing once mConnManager is null. mContext is cleared after unregistering, so a second
     * destroy skips both steps; getDefaultAdapter then builds a new instance.
     */
    public void destroy() {
        if (mConnManager != null) {
            syncSmartConnectModes(mConnManager.getSmartConnectModes());
            mConnManager.destroy();
            mConnManager = null;
        }

        if (mContext != null) {
            mContext.unregisterReceiver(mReceiver);
        }

        mContext = null;
        sAdapter = null;
    }

    /**
     * getLocalName:获取本地的名称<br/>
     *
     * @return 本地的名称
     */
    public String getLocalName() {
        return mAdapter != null ? mAdapter.getName() : null;
    }

    /**
     * setLocalName: 设置本地蓝牙的设备名称<br/>
     *
     * @param name
     * @return 是否设置成功
     */
    public boolean setLocalName(String name) {
        return mAdapter != null ? mAdapter.setName(name) : false;
    }

    /**
     * setLinkKeyNeedAuthenticated: 设置认证连接关键字<br/>
     *
     * @param authenticated 是否需要认证
     */
    public void setLinkKeyNeedAuthenticated(boolean authenticated) {
        if (mConnManager != null)
            mConnManager.setLinkKeyNeedAuthenticated(authenticated);
    }

    /**
     * setConnectMode: 设置连接模式 <br/>
     *
     * @param mode
     */
    public void setConnectMode(ConnectMode mode) {
        if (mConnManager != null)
            mConnManager.setConnectMode(mode);
    }

    /**
     * setAutoBondBeforConnect: 设置连接前是否自动配对<br/>
     *
     * @param auto
     */
    public void setAutoBondBeforConnect(boolean auto) {
        if (mConnManager != null)
            mConnManager.setAutoBond(auto);
    }

    /**
     * setDiscoverable:开启/关闭本机蓝牙的可被发现状态<br/>
     *
     * @param bDiscoverable
     */
    public void setDiscoverable(boolean bDiscoverable) {
        // Both branches open the system's discoverable request; true asks for 120 seconds, false
        // asks for 1 second, which lets visibility lapse almost at once rather than switching it
        // off directly.
        if (isEnabled()) {
            int duration;
            if (bDiscoverable) {
                duration = 120;
            } else {
                duration = 1;
            }
            if (bDiscoverable) {
                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
                intent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, duration);
                mContext.startActivity(intent);
            } else {
                Intent intent = new Intent(
                        BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
                intent.putExtra(
                        BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 1);
                mContext.startActivity(intent);
            }
        }
    }

    /**
     * Maps a message code to its constant name for logging; unknown codes give the plain text
     * "MESSAGE".
     */
    private static String messageString(int message) {
        String text;
        switch (message) {
            case MESSAGE_DEVICE_FOUND:
                text = "MESSAGE_DEVICE_FOUND";
                break;
            case MESSAGE_DISCOVERY_FINISHED:
                text = "MESSAGE_DISCOVERY_FINISHED";
                break;
            case MESSAGE_DEVICE_BONDED:
                text = "MESSAGE_DEVICE_BONDED";
                break;
            case MESSAGE_DEVICE_CONNECTED:
                text = "MESSAGE_DEVICE_CONNECTED";
                break;
            case MESSAGE_DEVICE_DISCONNECTED:
                text = "MESSAGE_DEVICE_DISCONNECTED";
                break;
            case MESSAGE_DEVICE_CONNECT_FAILED:
                text = "MESSAGE_DEVICE_CONNECT_FAILED";
                break;
            case MESSAGE_WRITE_FAILED:
                text = "MESSAGE_WRITE_FAILED";
                break;
            default:
                text = "MESSAGE";
                break;
        }
        return text;
    }

    /**
     * Runs on the handler's thread for manager messages and on the main thread for broadcasts,
     * since the receiver is registered without its own handler.
     */
    private void onEventReceived(int what, BluetoothIBridgeDevice device, String exceptionMessage) {
        log("onEventReceived(" + what + ")");

        if (mEventReceivers != null) {
            // Iterates over a copy, taken under the lock that the register methods hold, so a
            // receiver can register or unregister from inside a callback without breaking the loop.
            ArrayList<EventReceiver> listenersCopy;
            synchronized (this) {
                listenersCopy = new ArrayList<EventReceiver>(mEventReceivers);
            }
            int numListeners = listenersCopy.size();
            for (int i = 0; i < numListeners; i++) {
                EventReceiver er = listenersCopy.get(i);
                switch (what) {
                    case MESSAGE_DISCOVERY_FINISHED:
                        er.onDiscoveryFinished();
                        break;
                    case MESSAGE_DEVICE_FOUND:
                        // A found device is dropped when it is null or, with mDiscoveryOnlyBonded
                        // set, not bonded; device is dereferenced only when valid is already true.
                        // The check is repeated for each receiver and gives the same answer every
                        // time.
                        boolean valid = true;
                        if (device != null)
                            valid = true;
                        else
                            valid = false;

                        if (mDiscoveryOnlyBonded && valid)
                            valid = device.isBonded();

                        if (valid)
                            er.onDeviceFound(device);
                        break;
                    case MESSAGE_DEVICE_BONDED:
                        er.onDeviceBonded(device);
                        break;
                    case MESSAGE_DEVICE_CONNECTED:
                        er.onDeviceConnected(device);
                        break;
                    case MESSAGE_DEVICE_DISCONNECTED:
                        er.onDeviceDisconnected(device, exceptionMessage);
                        break;
                    case MESSAGE_DEVICE_CONNECT_FAILED:
                        er.onDeviceConnectFailed(device, exceptionMessage);
                        break;
                    case MESSAGE_WRITE_FAILED:
                        er.onWriteFailed(device, exceptionMessage);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Static and holding the adapter through a WeakReference, so queued messages do not keep the
     * adapter alive; once the adapter is collected, messages are only logged.
     */
    static class MyHandler extends Handler {

        final static String BUNDLE_EXCEPTION = "exception";

        private final WeakReference<BluetoothIBridgeAdapter> mAdapter;

        /**
         * The implicit super() binds the handler to the calling thread's Looper, so the adapter
         * must be constructed on a thread that has one, such as the main thread.
         */
        public MyHandler(BluetoothIBridgeAdapter adapter) {
            mAdapter = new WeakReference<BluetoothIBridgeAdapter>(adapter);
        }

        @Override
        public void handleMessage(Message msg) {
            String exceptionMessage = null;
            BluetoothIBridgeAdapter adapter = null;

            // A sender may put error text under the "exception" key; it is passed on for
            // disconnect, connect-failed and write-failed events.
            Bundle bundle = msg.getData();
            if (bundle != null)
                exceptionMessage = bundle.getString(BUNDLE_EXCEPTION);

            adapter = mAdapter.get();

            log("receive message:" + messageString(msg.what));
            // msg.obj must be a BluetoothIBridgeDevice or null; any other object makes this cast
            // throw.
            BluetoothIBridgeDevice device = (BluetoothIBridgeDevice) msg.obj;

            if (adapter != null)
                adapter.onEventReceived(msg.what, device, exceptionMessage);

            super.handleMessage(msg);
        }
    }

    /**
     * getVersion:获取版本号
     *
     * @return 版本号
     */
    public static String getVersion() {
        return VERSION_CODE;
    }

    static void log(String content) {
       Logger.v(TAG, "+++++++++++++++[" + Thread.currentThread().getName() + "] " + content);
    }

    /**
     * Set in the constructor and cleared by destroy; most public methods check it for null before
     * use.
     */
    private BluetoothIBridgeConnManager mConnManager = null;
    private final BroadcastReceiver mReceiver;

    /**
     * The Class InetBroadcastReceiver  蓝牙系统广播的接收器
     * 
     */
    private final class InetBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String exceptionMessage = null;
            int message = -1;
            String action = intent.getAction();

            Bundle bundle = intent.getExtras();
            if (bundle != null)
                exceptionMessage = bundle.getString("exception");
            //发现蓝牙设备时所执行的事件
            if (action.equals(BluetoothDevice.ACTION_FOUND)) {
                // The whole address must match devicePattern, because String.matches anchors both
                // ends; the default ".*" accepts every address, and a pattern ending in ".*" acts
                // as a prefix match.
                BluetoothDevice dev = (BluetoothDevice) intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                /**
                 *Regular expression match(String devicePattern)
                 * 此处简要说明下正则表达式的match方法
                 * ".*" 表示匹配0个1个或者多个任意字符
                 * */
                if (dev.getAddress().matches(devicePattern))//按正则表达式过滤设备地址
                {
                    message = MESSAGE_DEVICE_FOUND;
                    onEventReceived(message, BluetoothIBridgeDeviceFactory.getDefaultFactory().createDevice(dev), exceptionMessage);
                }
            }

            //扫描结束后的事件
            if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
                message = MESSAGE_DISCOVERY_FINISHED;
                onEventReceived(message, null, exceptionMessage);
            }
            //蓝牙适配器状态改变的事件
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // The new state is read, but no case acts on it, so adapter state changes produce
                // no event.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                switch (state) {
                    default:
                        break;
                }
            }
            //配对模式改变的广播
            if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                // The wrapped device's bond status is refreshed first, and only a change into
                // STATE_BONDED is reported; moves into bonding or unbonded states produce no
                // event.
                BluetoothDevice dev = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                BluetoothIBridgeDevice device = BluetoothIBridgeDeviceFactory.getDefaultFactory().createDevice(dev);

                if (device != null)
                    device.setBondStatus();

                if (device.getBondStatus() == BondStatus.STATE_BONDED) {
                    message = MESSAGE_DEVICE_BONDED;
                    onEventReceived(message, device, exceptionMessage);
                }
            }
            //配对请求广播
            if (action.equals(BluetoothDevice.ACTION_PAIRING_REQUEST)) {
                BluetoothDevice dev = (BluetoothDevice) intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                BluetoothIBridgeDevice device = BluetoothIBridgeDeviceFactory.getDefaultFactory().createDevice(dev);

                // Integer.MIN_VALUE stands for a missing extra. A passkey is read only for passkey
                // confirmation and variants 4 and 5; every other variant passes 0.
                int variant = intent.getIntExtra(
                        BluetoothDevice.EXTRA_PAIRING_VARIANT,
                        Integer.MIN_VALUE);
                int passkey = 0;
                switch (variant) {
                    case BluetoothDevice.PAIRING_VARIANT_PASSKEY_CONFIRMATION: // 确认配对码
                    case 4: // 显示配对码
                    case 5: // 显示PIN
                        passkey = intent.getIntExtra(BluetoothDevice.EXTRA_PAIRING_KEY, Integer.MIN_VALUE);
                        break;
                }

                // With auto-write off, or after destroy, the pairing request is not forwarded.
                if (isAutoWritePincode && mConnManager != null)
                    mConnManager.onPairingRequested(device, variant, passkey);
            }
            //蓝牙连接广播
            if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
            }
            //蓝牙断开连接广播
            if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
            }
        }
    }

    /**
     * Applied to each ACTION_FOUND result in the broadcast receiver; the default matches every
     * address.
     */
    private String devicePattern = ".*";

    /**
     * 设置搜索设备正则表达式
     *
     * @param devicePattern
     */
    public void setDevicePattern(String devicePattern) {
        // Must be a valid regular expression that matches the whole address; it is not checked
        // here, and an invalid one makes String.matches throw PatternSyntaxException on the next
        // found device.
        this.devicePattern = devicePattern;
    }

    /**
     * setPincode: 设置配对码<br/>
     *
     * @param pincode
     */
    public void setPincode(String pincode) {
        if (mConnManager != null)
            mConnManager.setPincode(pincode);
    }

    /**
     * Takes effect on the next pairing request; the pincode itself comes from setPincode.
     */
    public void setAutoWritePincode(boolean auto) {
        isAutoWritePincode = auto;
    }

    /**
     * Writes the enum names joined by commas, with no trailing comma, for example "X,Y" for two
     * modes. Mode 0 is Context.MODE_PRIVATE, which replaces the earlier file. Failures are only
     * logged, and the file is closed either way.
     */
    private void saveSmartConnectModes(ConnectMode[] modes) {
        try {
            StringBuffer str = new StringBuffer();
            for (int i = 0; i < modes.length; i++) {
                str.append(modes[i].toString());
                if (i != (modes.length - 1))
                    str.append(",");
            }

            FileOutputStream fio = mContext.openFileOutput("SmartConnectModes",
                    Context.MODE_PRIVATE);
            try {
                fio.write(str.toString().getBytes());
            } finally {
                fio.close();
            }
        } catch (Exception e) {
            log(e.getMessage());
        }
    }

    /**
     * With modes null, as in the constructor, it loads the stored modes and passes them to the
     * manager. If none can be read, it saves and uses the defaults instead. With modes given, as
     * in destroy, it saves them only when they differ from the stored list, and it leaves
     * the manager alone.
     */
    private void syncSmartConnectModes(ConnectMode[] modes) {
        List<ConnectMode> modeList = new ArrayList<ConnectMode>();
        try {
            FileInputStream fio = mContext.openFileInput("SmartConnectModes");
            try {
                // available() is taken as the whole file size, and one read fills the buffer.
                byte[] buf = new byte[fio.available()];
                if (fio.read(buf) != -1) {
                    String[] tmps = new String(buf).split(",");
                    for (String strMode : tmps) {
                        // An unknown name makes valueOf throw, the outer catch swallows it, and
                        // names added before it stay; for example, if the third name is unknown,
                        // the first two are kept and used.
                        modeList.add(ConnectMode.valueOf(strMode));
                    }
                }
            } finally {
                fio.close();
            }
        } catch (Exception e) {
            // A missing file, as on first use, also ends up here and leaves modeList empty.
            e.printStackTrace();
        }

        ConnectMode[] readModes;
        // With nothing read, the defaults are written back so the next load finds them. On a
        // destroy call with no file, this means the defaults are saved first and then overwritten
        // when the given modes differ.
        if (modeList.size() == 0) {
            saveSmartConnectModes(BluetoothIBridgeConnManager.DefaultConnectModes);
            readModes = BluetoothIBridgeConnManager.DefaultConnectModes;
        } else {
            readModes = modeList.toArray(new ConnectMode[modeList.size()]);
        }

        // With mConnManager null nothing is saved or applied, which is why destroy calls this
        // before clearing the manager.
        if (mConnManager != null && readModes != null) {
            if (modes != null) {
                // Arrays.equals compares element by element, so the same modes in another order
                // still cause a rewrite.
                if (!Arrays.equals(modes, readModes)) {
                    saveSmartConnectModes(modes);
                }
            } else
                mConnManager.setSmartConnectModes(readModes);
        }
    }
}
