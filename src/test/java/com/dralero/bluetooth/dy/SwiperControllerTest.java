/*
 * Robolectric tests against a simulated reader that is started before each test and shut down
 * after it. The first test connects through SwiperController and polls getDeviceInfo. The second
 * drives the trade, PBOC and PIN controllers against a reader that refuses their first start, and
 * checks that each result notice arrives only once. The third sends a bond-state broadcast and
 * checks that the device reaches the event receivers. Listeners are dynamic proxies that log call
 * names and arguments into a shared list.
 */
package com.dralero.bluetooth.dy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.dralero.bluetooth.common.controller.PBOCController;
import com.dralero.bluetooth.common.controller.PinController;
import com.dralero.bluetooth.common.controller.TradeController;
import com.dralero.bluetooth.common.listener.IPBOCListener;
import com.dralero.bluetooth.common.listener.IPinListener;
import com.dralero.bluetooth.common.listener.ITradeListener;
import com.dralero.bluetooth.core.controller.BluetoothController;
import com.dralero.bluetooth.core.controller.constants.BluetoothState;
import com.dralero.bluetooth.dy.listener.SwiperListener;
import com.dralero.bluetooth.dy.model.Device;
import com.dralero.bluetooth.ibridge.BluetoothIBridgeAdapter;
import com.dralero.bluetooth.ibridge.BluetoothIBridgeDevice;
import com.dralero.bluetooth.ibridge.listener.EventReceiver;
import com.vallanor.impay.blueswiper.Readers;
import com.vallanor.impay.sim.SimulatedC821E;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class SwiperControllerTest {
    private SimulatedC821E reader;
    /**
     * Set by either connection callback and polled by Readers.pumpUntil from the test thread.
     */
    private boolean connected;

    @Before
    public void setUp() throws Exception {
        reader = Readers.start();
    }

    @After
    public void tearDown() {
        reader.shutdown();
    }

    @Test
    public void getDeviceInfoFillsSerialAndTerminalIdFromTheVersionReply() throws Exception {
        SwiperController controller = SwiperController.getControllerInstance(RuntimeEnvironment.getApplication());
        controller.setSwiperListener(new Listener());
        controller.conectDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(SimulatedC821E.ADDRESS));
        // Waits for both the connection and the SDK's own version request, so the later request is
        // the second one.
        Readers.pumpUntil(() -> connected && reader.versionRequests() > 0);
        assertTrue(connected);

        // the SDK asks for the version itself after connecting; a second request waits until that one is answered
        Device device = null;
        // getDeviceInfo returns null while the earlier version request is still pending, so this
        // polls for up to 500 × 20 ms = 10 s.
        for (int i = 0; device == null && i < 500; i++) {
            device = controller.getDeviceInfo();
            Thread.sleep(20);
        }
        // The checks pair getTerminalId with the reader's SN and getUid with its TERMINAL_ID.
        assertEquals(SimulatedC821E.SN, device.getTerminalId());
        assertEquals(SimulatedC821E.TERMINAL_ID, device.getUid());
        assertEquals(SimulatedC821E.KSN, device.getPsamNo());
        assertEquals("1.23 Build 4", device.getHardVersion());
        assertEquals("385", device.getBatteryLevel());
    }

    @Test
    public void eachResultNoticeReachesTheListenerOnceAfterAStartThatGotNoNotice() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        BluetoothController bluetooth = BluetoothController.getInstance(app);
        // The |= keeps the flag true once a CONNECTED state has been seen, even if other states
        // follow.
        bluetooth.setBluetoothStateListener(state -> connected |= state == BluetoothState.CONNECTED);
        bluetooth.connect(BluetoothIBridgeDevice.createBluetoothIBridgeDevice(SimulatedC821E.ADDRESS));
        Readers.pumpUntil(() -> connected);
        // A copy-on-write list, because the proxies add calls from callback threads while the test
        // thread reads the list.
        List<Object> calls = new CopyOnWriteArrayList<>();
        TradeController trade = new TradeController(app);
        trade.setListener(recorder(ITradeListener.class, calls));
        PBOCController pboc = new PBOCController(app);
        pboc.setListener(recorder(IPBOCListener.class, calls));
        PinController pin = new PinController(app);
        pin.setListener(recorder(IPinListener.class, calls));

        startTwice(() -> trade.openCardReader(new byte[]{0x00, 0x00, 0x01}, 60, 100), calls, "onSwiperSuc");
        // Only the second start produces a success notice, so its count is exactly one.
        assertEquals(1, Collections.frequency(calls, "onSwiperSuc"));
        // An unreadable chip makes both PBOC runs end in onPBOCError while still reaching
        // onEndPBOC.
        reader.chipReadable = false;
        startTwice(() -> pboc.startPBOC("000000000100"), calls, "onEndPBOC");
        // calls is cleared at the start of each startTwice, so each run is counted on its own.
        assertEquals(1, Collections.frequency(calls, "onPBOCError"));
        startTwice(() -> pboc.startQPBOC("000000000100"), calls, "onEndPBOC");
        assertEquals(1, Collections.frequency(calls, "onPBOCError"));
        // An empty PIN makes the PIN run end with onInputPinEmpty.
        reader.pin = "";
        startTwice(() -> pin.startInputPin(60, "000000000100"), calls, "onInputPinEmpty");
        assertEquals(1, Collections.frequency(calls, "onInputPinEmpty"));
    }

    /** The reader refuses the first start, so no result notice follows it; the second start's notice comes. */
    private void startTwice(Callable<Boolean> start, List<Object> calls, String done) throws Exception {
        calls.clear();
        // Set again for each run, because each run needs its first request refused.
        reader.error = 0x0C;
        // start returns true even for the request the reader will refuse; the refusal arrives
        // later as onError.
        assertTrue(start.call());
        Readers.pumpUntil(() -> calls.contains("onError"));
        assertTrue(start.call());
        Readers.pumpUntil(() -> calls.contains(done));
    }

    @Test
    public void aBondedDeviceReachesTheEventReceivers() {
        List<Object> calls = new CopyOnWriteArrayList<>();
        BluetoothIBridgeAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication()).registerEventReceiver(recorder(EventReceiver.class, calls));
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(SimulatedC821E.ADDRESS);
        // The bond state is set before the broadcast, so any receiver that reads the device sees
        // it bonded.
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();
        // The recorder logs a call's name and then its arguments, so the entry after
        // "onDeviceBonded" is the device passed to it.
        BluetoothIBridgeDevice bonded = (BluetoothIBridgeDevice) calls.get(calls.indexOf("onDeviceBonded") + 1);
        assertEquals(SimulatedC821E.ADDRESS, bonded.getDeviceAddress());
    }

    /** A listener that notes each call's name followed by its arguments. */
    private static <T> T recorder(Class<T> type, List<Object> calls) {
        // Returning null suits only methods that return void or an object; a primitive return type
        // would fail on unboxing.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            calls.add(method.getName());
            // args is null for methods without parameters.
            if (args != null)
                calls.addAll(Arrays.asList(args));
            return null;
        }));
    }

    /**
     * Only the connect callback acts; the other callbacks are empty.
     */
    private class Listener implements SwiperListener {
        public void onDeviceConnected() {
            connected = true;
        }

        public void onDeviceDisConnected() {
        }

        public void onDeviceScanTimeout() {
        }

        public void onDeviceConnectTimeout() {
        }

        public void onFindDevices(List<BluetoothDevice> devices) {
        }

        public void onYJEMVError(int error, String msg) {
        }

        public void onGetTrackData(String pan, String data) {
        }

        public void onSwipeCardCancel() {
        }

        public void onBackCardNo(String pan) {
        }
    }
}
