package com.dralero.bluetooth.dy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import org.robolectric.RuntimeEnvironment;

import com.dralero.bluetooth.dy.listener.SwiperListener;
import com.dralero.bluetooth.dy.model.Device;
import com.vallanor.impay.blueswiper.Readers;
import com.vallanor.impay.sim.SimulatedC821E;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SwiperControllerTest {
    private SimulatedC821E reader;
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
        Readers.pumpUntil(() -> connected && reader.versionRequests() > 0);
        assertTrue(connected);

        // the SDK asks for the version itself after connecting; a second request waits until that one is answered
        Device device = null;
        for (int i = 0; device == null && i < 500; i++) {
            device = controller.getDeviceInfo();
            Thread.sleep(20);
        }
        assertEquals(SimulatedC821E.SN, device.getTerminalId());
        assertEquals(SimulatedC821E.TERMINAL_ID, device.getUid());
        assertEquals(SimulatedC821E.KSN, device.getPsamNo());
        assertEquals("1.23 Build 4", device.getHardVersion());
        assertEquals("385", device.getBatteryLevel());
    }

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
