/*
 * Turns the Bluetooth adapter on and then locates one remote device, and wraps hidden
 * BluetoothDevice pairing calls reached by reflection. connect checks that a name or an address
 * fits the chosen mode, then runs enableAdapter and findDevice in that order, so the lookup runs
 * only after the adapter reports enabled. The adapter and context must be supplied through the
 * setters before connect, registerReceiver, requestDiscoverable or stopListening are used. The
 * lock, the conditions, remoteDevice, address, useAddress and listener are package-visible so that
 * the event receiver can read them and wake waiters from its broadcast thread.
 */
package com.zallalin.device.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.zallalin.device.bluetooth2.DeviceException;
import com.zallalin.device.bluetooth2.DisconnectListener;
import com.zallalin.device.bluetooth2.ErrorType;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang3.StringUtils;

/**
 * Resolves one remote device, by address when useAddress is set or else by name, after turning the
 * adapter on. The three conditions share this lock with BluetoothEventReceiver, which signals them
 * from broadcasts, so the signals only arrive while that receiver is registered through
 * registerReceiver.
 */
public class BluetoothConnector {

    /**
     * Upper bound in milliseconds on how long enableAdapter waits for the enabled signal.
     */
    private static final int ENABLE_TIMEOUT_MS = 1000;
    private static final int SCAN_TIMEOUT_MS = 15000;
    private static final int PAIR_TIMEOUT_MS = 2000;
    BluetoothAdapter adapter;

    /**
     * Set true only by findDevice, when the device looked up by address already reports
     * BOND_BONDED.
     */
    private boolean bonded = false;

    private BluetoothEventReceiver eventReceiver;

    String deviceName;

    boolean useAddress;

    /**
     * Read by registerReceiver, stopListening and requestDiscoverable; null until setContext is
     * called.
     */
    private Context context;

    /**
     * Starts true so that stopListening does nothing until registerReceiver has run.
     */
    private boolean receiverUnregistered = true;

    /**
     * A Condition can only be awaited or signalled while this lock is held, which is why the
     * receiver takes it around every signal.
     */
    Lock lock = new ReentrantLock();
    Condition enabledCondition;
    Condition foundCondition;
    Condition bondedCondition;
    /**
     * Written by findDevice and, from the broadcast thread, by BluetoothEventReceiver on
     * ACTION_FOUND; stays null until one of them stores a device.
     */
    BluetoothDevice remoteDevice;
    /**
     * Optional; only the listener constructor sets it, and the receiver calls it on
     * ACTION_ACL_DISCONNECTED.
     */
    DisconnectListener listener;

    private BluetoothSocket socket;

    String address;

    /**
     * Every other constructor chains here first, so the three conditions always exist and are all
     * bound to the one lock.
     */
    public BluetoothConnector() {
        enabledCondition = lock.newCondition();
        foundCondition = lock.newCondition();
        bondedCondition = lock.newCondition();
    }

    public BluetoothConnector(DisconnectListener listener) {
        this();
        this.listener = listener;
    }

    public BluetoothConnector(String deviceName) {
        this();
        this.deviceName = deviceName;
    }

    /**
     * isAddress selects lookup by address in findDevice and matching by address in the receiver;
     * with false the address is kept but name lookup is used.
     */
    public BluetoothConnector(String address, boolean isAddress) {
        this();
        this.address = address;
        this.useAddress = isAddress;
    }

    private void bondDevice(BluetoothDevice device) {
        createBond(device);
    }

    /**
     * Fails with DeviceException of type Open when no adapter was set, before any enable request
     * is made.
     */
    private void enableAdapter() throws DeviceException {
        if (adapter == null)
            throw new DeviceException(ErrorType.Open, "请确保设备支持蓝牙。");
        adapter.enable();

        try {
            lock.lock();
            // Wait for the STATE_CHANGED broadcast to report the adapter as enabled
            if (!adapter.isEnabled()) {
                // Skipped when enable() already took effect, so no wait happens for a broadcast
                // that already came; holding the lock across the check and the await means the
                // receiver's signal cannot land between them.
                enabledCondition.await(ENABLE_TIMEOUT_MS, TimeUnit.MILLISECONDS);
            }
            // Checked again because await also returns on timeout or a spurious wakeup; an adapter
            // still disabled after 1000 ms ends the call with DeviceException.
            if (!adapter.isEnabled()) {
                throw new DeviceException(ErrorType.Open, "启动蓝牙失败。");
            }
        } catch (final InterruptedException e) {
            e.printStackTrace();
            // Interruption reaches callers of connect as an unchecked RuntimeException, not as
            // DeviceException.
            throw new RuntimeException(e.getMessage(), e);
        } finally {
            lock.unlock();
        }

    }

    // Resolves the remote device directly by address, or else by name among the
    // bonded devices, starting discovery when no bonded device matches.
    private void findDevice() {


        // getRemoteDevice needs no discovery, so any running discovery is cancelled. An unpaired
        // device is asked to bond. Exceptions from getBondState and the bond request are printed
        // and swallowed, and remoteDevice stays set.
        if (useAddress && !StringUtils.isEmpty(address)) {
            remoteDevice = adapter.getRemoteDevice(address);
            adapter.cancelDiscovery();
            try {
                if (remoteDevice.getBondState() == BluetoothDevice.BOND_NONE) {
                    Log.i(getClass().getSimpleName(), "对(" + remoteDevice + ")远程设备,发送蓝牙配对请求");
                    bondDevice(remoteDevice);
                } else if (remoteDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                    bonded = true;
                    Log.i(getClass().getSimpleName(), "(" + remoteDevice + ")远程设备,已经匹配过");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // connect guarantees a non-empty deviceName here; the match ignores case, covers
            // bonded devices only, stops at the first hit and leaves bonded false.
            for (final BluetoothDevice d : adapter.getBondedDevices()) {
                if (getDeviceName().equalsIgnoreCase(d.getName())) {
                    remoteDevice = d;
                    return;
                }
            }
            // Discovery is started and the method returns without waiting, so remoteDevice may
            // still be null when connect returns; a device left from an earlier call skips
            // discovery altogether.
            if (remoteDevice == null) adapter.startDiscovery();
        }
    }


    /**
     * Only the field for the selected mode is checked, a name when matching by name and an address
     * when matching by address; both checks fail with DeviceException of type Open before the
     * adapter is touched.
     */
    public void connect() throws DeviceException {
        if (StringUtils.isEmpty(getDeviceName()) && !useAddress)
            throw new DeviceException(ErrorType.Open, "请指定需要连接的蓝牙设备名称。");
        if (StringUtils.isEmpty(getAddress()) && useAddress)
            throw new DeviceException(ErrorType.Open, "请指定需要连接的蓝牙设备地址。");
        enableAdapter();
        findDevice();

    }

    public void setAdapter(BluetoothAdapter adapter) {
        this.adapter = adapter;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setUseAddress(boolean useAddress) {
        this.useAddress = useAddress;
    }

    // Calls the hidden BluetoothDevice.createBond() through reflection
    public boolean createBond(BluetoothDevice device) {

        Method createBond;
        try {
            // Returns the Boolean given by the hidden method; each reflection failure, including
            // an exception thrown inside createBond, is rethrown as RuntimeException with its
            // cause kept.
            createBond = BluetoothDevice.class.getMethod("createBond");
            return ((Boolean) createBond.invoke(device))
                    .booleanValue();
        } catch (final SecurityException e) {
            throw new RuntimeException(e.getMessage(), e);
        } catch (final NoSuchMethodException e) {
            throw new RuntimeException(e.getMessage(), e);
        } catch (final IllegalArgumentException e) {
            throw new RuntimeException(e.getMessage(), e);
        } catch (final IllegalAccessException e) {
            throw new RuntimeException(e.getMessage(), e);
        } catch (final InvocationTargetException e) {
            throw new RuntimeException(e.getMessage(), e);
        }

    }

    /**
     * Finds setPin(byte[]) among the methods declared directly on BluetoothDevice and passes the
     * PIN's bytes in the platform default charset; reflection failures become RuntimeException.
     */
    public boolean setPin(BluetoothDevice device, String pin) {
        Class<?> btClass = BluetoothDevice.class;
        Class<?>[] paramterTypes = new Class[1];
        paramterTypes[0] = byte[].class;

        Method setPinMethod;
        try {
            setPinMethod = btClass.getDeclaredMethod("setPin",
                    paramterTypes);
            Object[] paramters = new Object[1];
            paramters[0] = pin.getBytes();
            return ((Boolean) setPinMethod.invoke(device,
                    paramters)).booleanValue();
        } catch (final SecurityException e) {
            throw new RuntimeException(e.getMessage(), e);
        } catch (final IllegalArgumentException e) {
            throw new RuntimeException(e.getMessage(), e);
        } catch (final NoSuchMethodException e) {
            throw new RuntimeException(e.getMessage(), e);
        } catch (final IllegalAccessException e) {
            throw new RuntimeException(e.getMessage(), e);
        } catch (final InvocationTargetException e) {
            throw new RuntimeException(e.getMessage(), e);
        }

    }

    public void disableAdapter() {
        adapter.disable();
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }


    /**
     * Same reflection pattern as createBond, calling the hidden removeBond and returning its
     * Boolean.
     */
    protected boolean removeBond(BluetoothDevice btDevice) {
        Class<?> btClass = BluetoothDevice.class;
        Method removeBond;
        try {
            removeBond = btClass.getMethod("removeBond");
            return ((Boolean) removeBond.invoke(btDevice))
                    .booleanValue();
        } catch (final SecurityException e) {
            throw new RuntimeException(e.getMessage(), e);
        } catch (final NoSuchMethodException e) {
            throw new RuntimeException(e.getMessage(), e);
        } catch (final IllegalArgumentException e) {
            throw new RuntimeException(e.getMessage(), e);
        } catch (final IllegalAccessException e) {
            throw new RuntimeException(e.getMessage(), e);
        } catch (final InvocationTargetException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Same call as setPin but found through getMethod, so only a public setPin qualifies, and the
     * checked reflection exceptions reach the caller unwrapped.
     */
    public boolean setPinDirect(BluetoothDevice device, String pin)
            throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Class<?> btClass = BluetoothDevice.class;
        Method setPinMethod = btClass.getMethod("setPin", byte[].class);
        Object[] paramters = new Object[1];
        paramters[0] = pin.getBytes();
        return ((Boolean) setPinMethod.invoke(device, paramters)).booleanValue();
    }


    /**
     * Repeated calls and calls made before registerReceiver return early. The flag is set before
     * unregistering, so a throw from unregisterReceiver still leaves it marked unregistered.
     */
    public void stopListening() {
        if (eventReceiver == null || receiverUnregistered)
            return;
        receiverUnregistered = true;
        getContext().unregisterReceiver(eventReceiver);
    }

    /**
     * The method is looked up on the device's runtime class rather than BluetoothDevice.class, and
     * any failure is wrapped in one RuntimeException with a fixed message.
     */
    protected boolean cancelPairingInput(BluetoothDevice btDevice) {
        try {
            final Method method = btDevice.getClass().getMethod("cancelPairingUserInput");
            return ((Boolean) method.invoke(btDevice)).booleanValue();
        } catch (final Exception e) {
            throw new RuntimeException("蓝牙配置时取消配对密钥时出错。", e);
        }
    }

    /**
     * Starts the system request for 300 seconds of discoverability, only when the scan mode is
     * not already SCAN_MODE_CONNECTABLE_DISCOVERABLE. setContext must have been called.
     */
    public void requestDiscoverable() {
        int mode = adapter.getScanMode();
        if (mode != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
            Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
            discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
            getContext().startActivity(discoverableIntent);
        }
    }

    /**
     * Calls the hidden cancelBondProcess the same way and returns its Boolean as is.
     */
    protected boolean cancelBond(BluetoothDevice btDevice) {
        Class<?> btClass = BluetoothDevice.class;
        Method method;
        try {
            method = btClass
                    .getMethod("cancelBondProcess");
            return ((Boolean) method.invoke(btDevice))
                    .booleanValue();
        } catch (final SecurityException e) {
            throw new RuntimeException(e.getMessage(), e);
        } catch (final IllegalArgumentException e) {
            throw new RuntimeException(e.getMessage(), e);
        } catch (final NoSuchMethodException e) {
            throw new RuntimeException(e.getMessage(), e);
        } catch (final IllegalAccessException e) {
            throw new RuntimeException(e.getMessage(), e);
        } catch (final InvocationTargetException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    public Context getContext() {
        return context;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getAddress() {
        return address;
    }

    public boolean getUseAddress() {
        return useAddress;
    }

    public BluetoothAdapter getAdapter() {
        return adapter;
    }


    /**
     * May be null after connect when name lookup had to start discovery, until the receiver stores
     * a match.
     */
    public BluetoothDevice getRemoteDevice() {
        return remoteDevice;
    }

    /**
     * Each call creates a new BluetoothEventReceiver bound to this connector and overwrites
     * eventReceiver, so stopListening reaches only the newest one.
     */
    public void registerReceiver() {

        final IntentFilter intents = new IntentFilter();

        intents.addAction(BluetoothDevice.ACTION_FOUND);
        intents.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        intents.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        intents.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        intents.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
        intents.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        intents.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);

        intents.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intents.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
        intents.addAction(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);

        // Priority only orders delivery of ordered broadcasts; the maximum value places this
        // receiver first among them.
        intents.setPriority(Integer.MAX_VALUE);

        eventReceiver = new BluetoothEventReceiver(this);

        getContext().registerReceiver(eventReceiver, intents);

        // Cleared only after registration returns, so a failed registration leaves stopListening a
        // no-op.
        receiverUnregistered = false;
    }

    /**
     * Reflects only what findDevice saw for an address lookup; bonds completed later through the
     * receiver do not change it.
     */
    public boolean getBonded() {
        return bonded;
    }
}
