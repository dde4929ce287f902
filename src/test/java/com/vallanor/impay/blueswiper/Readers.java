package com.vallanor.impay.blueswiper;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dralero.bluetooth.core.controller.BluetoothController;
import com.dralero.bluetooth.dy.SwiperController;
import com.dralero.bluetooth.ibridge.BluetoothIBridgeAdapter;
import com.dralero.bluetooth.ibridge.BluetoothIBridgeDeviceFactory;
import com.mf.mpos.yj.MposMain;
import com.vallanor.impay.sim.SimulatedC821E;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Test support: a fresh reader SDK per test (its singletons keep the first Context), and waiting on its threads. */
public class Readers {

    /** A fresh SDK and the simulated C821E in range. */
    public static SimulatedC821E start() throws Exception {
        reset();
        return SimulatedC821E.start(RuntimeEnvironment.getApplication());
    }

    private static void reset() throws Exception {
        set(BluetoothIBridgeAdapter.class, "sAdapter", null);
        set(BluetoothController.class, "instance", null);
        set(SwiperController.class, "instance", null);
        set(C821ESwiper.class, "controller", null);
        set(C821ESwiper.class, "mSwiper", null);
        set(MF60Swiper.class, "controller", null);
        set(MF60Swiper.class, "mSwiper", null);
        set(MposMain.class, "mposMain", null);
        Field devices = BluetoothIBridgeDeviceFactory.class.getDeclaredField("mDevices");
        devices.setAccessible(true);
        ((Map<?, ?>) devices.get(BluetoothIBridgeDeviceFactory.getDefaultFactory())).clear();
    }

    /** Runs the main looper (and its clock) while the reader's threads work, until done or 15 s. */
    public static void pumpUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
