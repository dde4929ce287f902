/*
 * Robolectric tests of BlueSwiperActivity and the swiper layer against a simulated reader supplied
 * by the Readers rule. build opens the activity with a PayInfo for a card-number action, and the
 * activity scans, connects and reads. The tests cover switching to the other reader type, two
 * reads over one link, an error frame shown as text, and a scan that finds nothing. connectC821E
 * skips the scan and connects the swiper directly, so startSwipe and getCardNo can be checked
 * through a Recorder.
 */
package com.vallanor.impay.blueswiper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.ListView;

import com.dralero.util.HexUtil;
import com.mf.mpos.yj.MposMain;
import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.sim.SimulatedC821E;
import com.vallanor.impay.ui.yjqb.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BlueSwiperActivityTest {
    @Rule
    public Readers readers = new Readers();
    private SimulatedC821E reader;

    @Before
    public void setUp() throws Exception {
        reader = readers.reader();
    }

    /**
     * setup() runs the activity through create, start and resume, so it begins scanning at once.
     * The PayInfo travels as the "payInfo" extra.
     */
    private static ActivityController<BlueSwiperActivity> build() {
        PayInfo payInfo = new PayInfo();
        payInfo.setDoAction("BankCardNum");
        payInfo.setOrderId("0000000000000000");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BlueSwiperActivity.class).putExtra("payInfo", payInfo);
        return Robolectric.buildActivity(BlueSwiperActivity.class, intent).setup();
    }

    /**
     * For tests that do not need to destroy the activity later.
     */
    private static BlueSwiperActivity open() {
        return build().get();
    }

    @Test
    public void c821eScanConnectAndSwipeReturnsTheCardNumber() throws Exception {
        BlueSwiperActivity activity = open();
        // Connects to the first listed device, then waits for the activity to finish with the card
        // number as its result.
        Readers.connectFirst(activity);
        Readers.pumpUntil(activity::isFinishing);
        assertEquals(129, shadowOf(activity).getResultCode());
        assertEquals(reader.pan, shadowOf(activity).getResultIntent().getStringExtra("result"));
    }

    @Test
    public void switchedToMf60ListsOnlyMf60ReadersAndReturnsTheCardNumber() throws Exception {
        // Presets the card that the other reader's library will report.
        MposMain.setCard("6225880112345678", "6225880112345678D2512101");
        BlueSwiperActivity activity = open();
        // The switch is made only once the first scan is running.
        Readers.pumpUntil(() -> BluetoothAdapter.getDefaultAdapter().isDiscovering()); // the C821E scan runs
        activity.findViewById(R.id.rb_mf60).performClick();
        BluetoothDevice mf60 = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:1B:35:00:00:60");
        shadowOf(mf60).setName("MF60-0001");
        // Announces a device whose name fits the other reader type, as a discovery broadcast
        // would.
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, mf60));
        // Six seconds of real time, polled through pumpUntil.
        long end = System.currentTimeMillis() + 6000; // past the end of the C821E scan, which found its reader
        Readers.pumpUntil(() -> System.currentTimeMillis() > end);
        ListView list = activity.findViewById(R.id.lv_devices);
        // After the switch only the announced device is listed, not the reader the first scan
        // found.
        assertEquals(1, list.getAdapter().getCount());
        Readers.connectFirst(activity);
        Readers.pumpUntil(activity::isFinishing);
        assertEquals(129, shadowOf(activity).getResultCode());
        assertEquals("6225880112345678", shadowOf(activity).getResultIntent().getStringExtra("result"));
    }

    @Test
    public void twoCardReadsInARowBothFinishOnOneLink() throws Exception {
        // Two screens in turn, each destroyed before the next one is built.
        for (int i = 0; i < 2; i++) {
            ActivityController<BlueSwiperActivity> screen = build();
            Readers.connectFirst(screen.get());
            Readers.pumpUntil(screen.get()::isFinishing);
            assertEquals(reader.pan, shadowOf(screen.get()).getResultIntent().getStringExtra("result"));
            screen.destroy();
        }
        // A single read thread shows that the second screen reused the first link instead of
        // opening a new one.
        assertEquals(1, Readers.readThreads());
    }

    @Test
    public void readerErrorFrameReachesTheScreenAsItsMessage() throws Exception {
        reader.error = 0x0C; // the first request after connecting is refused: 交易超时
        BlueSwiperActivity activity = open();
        Readers.connectFirst(activity);
        Readers.pumpUntil(() -> "交易超时".equals(Readers.latestToast()));
        assertEquals("交易超时", Readers.latestToast());
    }

    @Test
    public void scanThatFindsNoReaderShowsTheScanTimeout() throws Exception {
        // With the reader shut down before the screen opens, the scan cannot find it and times
        // out.
        reader.shutdown();
        BlueSwiperActivity activity = open();
        Readers.pumpUntil(() -> "蓝牙搜索超时".equals(Readers.latestToast()));
        assertEquals("蓝牙搜索超时", Readers.latestToast());
    }

    @Test
    public void startSwipeGivesTheTrackPacketAfterSwipePinAndMac() throws Exception {
        Recorder recorder = connectC821E();
        C821ESwiper.getInstance().startSwipe("20161201000001", "000001", "1.15");
        Readers.pumpUntil(() -> recorder.track != null);
        assertEquals(reader.pan, recorder.cardNo);
        assertTrue(recorder.track.startsWith("FB00"));
        // The track packet carries the PAN in the form HexUtil.toASCII gives.
        assertTrue(recorder.track.contains(HexUtil.toASCII(reader.pan)));
        assertEquals("000000000115", reader.lastAmount()); // 1.15 yuan is 115 fen, not 114
    }

    @Test
    public void cardNumberComesFromAStripeWithBlankTrack2AndFromAChip() throws Exception {
        // The reader sends a blank track 2, so the card number must come from another part of the
        // stripe data.
        reader.track2 = false;
        Recorder recorder = connectC821E();
        C821ESwiper.getInstance().getCardNo();
        Readers.pumpUntil(() -> recorder.cardNo != null);
        assertEquals(reader.pan, recorder.cardNo);

        // the stripe read leaves the reader free (a chip read ends with END_PBOC and a reset, so it comes second)
        reader.card = SimulatedC821E.CHIP;
        reader.pan = "6228480012345678";
        C821ESwiper.getInstance().getCardNo();
        // Waits for the new PAN specifically, because cardNo still holds the first read's value.
        Readers.pumpUntil(() -> "6228480012345678".equals(recorder.cardNo));
        assertEquals("6228480012345678", recorder.cardNo);
    }

    @Test
    public void unreadableChipIsReportedAsReadFailure() throws Exception {
        reader.card = SimulatedC821E.CHIP;
        // A chip card that cannot be read must end in an error message, not a card number.
        reader.chipReadable = false;
        Recorder recorder = connectC821E();
        C821ESwiper.getInstance().getCardNo();
        Readers.pumpUntil(() -> recorder.error != null);
        assertEquals("读卡失败", recorder.error);
    }

    /** Connects the C821E swiper straight to the simulated reader, past the scan. */
    private Recorder connectC821E() throws InterruptedException {
        Recorder recorder = new Recorder();
        BlueSwiper swiper = BlueSwiper.getSwiper(BlueSwiper.BLUE_TYPES.C821E);
        swiper.setISwiper(recorder);
        swiper.initializeSwiper(RuntimeEnvironment.getApplication(), BlueSwiper.BLUE_TYPES.C821E);
        // Connects straight to the simulated reader's address, so no scan is needed.
        swiper.connectDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(SimulatedC821E.ADDRESS));
        // the SDK reads the reader's version after connecting; the reader is free once that is answered
        Readers.pumpUntil(() -> recorder.connected && reader.versionRequests() > 0 && Readers.idle());
        return recorder;
    }

    /**
     * The fields are volatile so the test thread sees values written from callback threads.
     */
    private static class Recorder implements ISwiper {
        volatile boolean connected;
        volatile String cardNo;
        volatile String track;
        volatile String error;

        public void onReturnScanDevices(List devices, List deviceAddrs) {
        }

        public void onReturnConnected(String devname, String address) {
            connected = true;
        }

        public void onReturnDisConnected() {
        }

        /**
         * A full card read sets both the track and the number; onReturnCardNum sets only the
         * number.
         */
        public void onReturnCardInfo(String trackData, String cardNo) {
            this.cardNo = cardNo;
            track = trackData;
        }

        public void onReturnErrorMessage(String msg) {
            error = msg;
        }

        public void onReturnToastMessage(String msg) {
        }

        public void onReturnCloseProDialog() {
        }

        public void onReturnShowProDialog(String strMessage) {
        }

        public void onReturnCardNum(String cardNum) {
            cardNo = cardNum;
        }
    }
}
