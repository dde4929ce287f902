package com.vallanor.impay.blueswiper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dralero.bluetooth.core.controller.BaseController;
import com.dralero.bluetooth.core.controller.BluetoothController;
import com.dralero.bluetooth.core.controller.constants.WaitEnum;
import com.dralero.bluetooth.dy.SwiperController;
import com.dralero.bluetooth.ibridge.BluetoothIBridgeAdapter;
import com.dralero.bluetooth.ibridge.BluetoothIBridgeDeviceFactory;
import com.mf.mpos.yj.MposMain;
import com.vallanor.impay.sim.SimulatedC821E;
import com.vallanor.impay.ui.yjqb.R;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Test support: a fresh reader SDK per test (its singletons keep the first Context), and waiting on its threads. As a
 * rule ({@code @Rule public Readers readers = new Readers();}) it stops the reader that {@link #reader()} started.
 */
public class Readers extends ExternalResource {
    private SimulatedC821E reader;

    /** The simulated C821E in range, with a fresh SDK; started on the first call of the test. */
    public SimulatedC821E reader() throws Exception {
        if (reader == null)
            reader = start();
        return reader;
    }

    @Override
    protected void after() {
        try {
            if (reader != null)
                stop(reader);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** A fresh SDK and the simulated C821E in range. */
    public static SimulatedC821E start() throws Exception {
        reset();
        return SimulatedC821E.start(RuntimeEnvironment.getApplication());
    }

    /** Takes the reader out of range and waits until the app has seen its link drop, so that nothing of it reaches the next test. */
    public static void stop(SimulatedC821E reader) throws InterruptedException {
        reader.shutdown();
        pumpUntil(() -> readThreads() == 0);
    }

    /** The SDK's read threads, one per open link. */
    public static long readThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("iBridge-read")).count();
    }

    /**
     * Opens the reader screen that the caller started last, reads the card of {@link #reader()} on the first reader
     * found, hands the screen's result to the caller and closes the screen, as Android would. Returns the closed screen.
     */
    public BlueSwiperActivity swipe(Activity caller) throws Exception {
        reader();
        Intent intent = shadowOf(caller).getNextStartedActivity();
        ActivityController<BlueSwiperActivity> screen = Robolectric.buildActivity(BlueSwiperActivity.class, intent).setup();
        connectFirst(screen.get());
        pumpUntil(screen.get()::isFinishing);
        shadowOf(caller).receiveResult(intent, shadowOf(screen.get()).getResultCode(), shadowOf(screen.get()).getResultIntent());
        screen.destroy();
        return screen.get();
    }

    /**
     * Waits for the scan, then taps the first reader in the list. The scan lasts 5 real seconds while the reader is
     * only seen when the test runs the main looper: a scan that ran out before is started again.
     */
    public static void connectFirst(Activity activity) throws InterruptedException {
        ListView list = activity.findViewById(R.id.lv_devices);
        for (int i = 0; i < 3 && list.getAdapter().getCount() == 0; i++) {
            ShadowToast.reset();
            if (i > 0)
                activity.findViewById(R.id.btn_search).performClick();
            pumpUntil(() -> list.getAdapter().getCount() > 0 || "蓝牙搜索超时".equals(latestToast()));
        }
        shadowOf(list).performItemClick(0);
    }

    public static String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.tv_text)).getText().toString();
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
        set(LocalBroadcastManager.class, "mInstance", null); // drops the one-shot notice receivers of earlier tests
        Field devices = BluetoothIBridgeDeviceFactory.class.getDeclaredField("mDevices");
        devices.setAccessible(true);
        ((Map<?, ?>) devices.get(BluetoothIBridgeDeviceFactory.getDefaultFactory())).clear();
    }

    /** Runs the main looper (and its clock) while the reader's threads work, until done or 15 s. */
    public static void pumpUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** True when the SDK has no request in flight (its shared busy flag is free). */
    public static boolean idle() {
        try {
            Field wait = BaseController.class.getDeclaredField("wait");
            wait.setAccessible(true);
            return wait.get(null) == WaitEnum.FREE;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
