/*
 * Tests the card reader self-check screen end to end. The screen is reached from the launcher menu
 * and a reader type is chosen in its spinner. A Bluetooth search then lists a reader, the first
 * row is tapped, and the status text is polled until a card number or an error appears. The
 * Readers rule supplies a simulated C821E for the M188 and M361 types. The MF60 case instead sets
 * a card on MposMain and broadcasts a found device. Every wait and assertion reads the status
 * through state.
 */
package com.vallanor.impay.ui.rongfutong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.mf.mpos.yj.MposMain;
import com.vallanor.impay.blueswiper.Readers;
import com.vallanor.impay.sim.SimulatedC821E;
import com.vallanor.impay.ui.yjqb.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SelfCheckSwiperActivityTest {
    /**
     * A JUnit rule, so its simulated reader is prepared around each test; setUp keeps that reader
     * so a test can change its card before the screen opens.
     */
    @Rule
    public Readers readers = new Readers();
    private SimulatedC821E reader;

    @Before
    public void setUp() throws Exception {
        reader = readers.reader();
    }

    /** The launcher's 刷卡器自检 row, with the reader type chosen. */
    private static SelfCheckSwiperActivity open(String type) {
        MainMenuIPosActivity menu = Robolectric.buildActivity(MainMenuIPosActivity.class).setup().get();
        ListView entries = menu.findViewById(R.id.lv_menu);
        int entry = 0;
        // Finds the menu row by its label rather than a fixed position; the loop stops only at a
        // matching row.
        while (!"刷卡器自检".equals(entries.getAdapter().getItem(entry))) {
            entry++;
        }
        entries.performItemClick(null, entry, 0);
        // The menu only starts an intent; the self-check screen is built from that intent so that
        // whatever the menu put in it reaches the screen.
        SelfCheckSwiperActivity activity = Robolectric.buildActivity(SelfCheckSwiperActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        Spinner types = activity.findViewById(R.id.sp_type);
        int position = 0;
        // Compares each spinner item's toString with the wanted type, e.g. "M361", and selects the
        // matching position.
        while (!type.equals(types.getAdapter().getItem(position).toString())) {
            position++;
        }
        types.setSelection(position);
        return activity;
    }

    private static String state(SelfCheckSwiperActivity activity) {
        return ((TextView) activity.findViewById(R.id.tv_state)).getText().toString();
    }

    /**
     * Searches until a reader is listed, then taps it and returns its row's name. A 5 s scan that ran out while the
     * test waited is started again; an MF60 is only seen when it is found during its own search.
     */
    private static String connectFirst(SelfCheckSwiperActivity activity, BluetoothDevice found) throws InterruptedException {
        ListView list = activity.findViewById(R.id.lv_devices);
        // At most three search rounds, stopping once the device list has a row; a null adapter
        // means nothing has been listed yet.
        for (int i = 0; i < 3 && (list.getAdapter() == null || list.getAdapter().getCount() == 0); i++) {
            activity.findViewById(R.id.btn_search).performClick();
            if (found != null)
                activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
            // Waits until the status reports a find or ends with the timeout text, whichever comes
            // first.
            Readers.pumpUntil(() -> state(activity).contains("找到") || state(activity).endsWith("超时"));
        }
        shadowOf(list).performItemClick(0);
        // Builds the view of row 0 to read the name the adapter shows, which the tests compare
        // with the expected reader name.
        return ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.name)).getText().toString();
    }

    @Test
    public void c821eIsListedConnectedAndItsCardNumberShown() throws Exception {
        SelfCheckSwiperActivity activity = open("M188");
        assertEquals(SimulatedC821E.NAME, connectFirst(activity, null));
        // The card number line comes after the connect line, so waiting for it also covers the
        // connected text checked next.
        Readers.pumpUntil(() -> state(activity).contains("卡号"));
        assertTrue(state(activity), state(activity).contains("已连接 M188 " + SimulatedC821E.ADDRESS));
        assertTrue(state(activity), state(activity).endsWith("卡号 " + reader.pan));
    }

    @Test
    public void noCardOnTheReaderShowsItsError() throws Exception {
        // Set before the screen opens, so the swipe prompt is followed by the timeout text instead
        // of a card number.
        reader.card = SimulatedC821E.NO_CARD;
        SelfCheckSwiperActivity activity = open("M361");
        connectFirst(activity, null);
        // The assertion requires the prompt and then the timeout text to be the very end of the
        // status.
        Readers.pumpUntil(() -> state(activity).contains("请刷卡…\n"));
        assertTrue(state(activity), state(activity).endsWith("请刷卡…\n刷卡超时"));
    }

    @Test
    public void mf60IsListedConnectedAndItsCardNumberShown() throws Exception {
        // The MF60 path reads its card from MposMain, so this PAN is the number expected at the
        // end of the status.
        MposMain.setCard("6225880112345678", "6225880112345678D2512101");
        // A remote device with a fixed address; the name set on its shadow is what the listed row
        // must show.
        BluetoothDevice mf60 = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:1B:35:00:00:60");
        shadowOf(mf60).setName("MF60-0001");
        SelfCheckSwiperActivity activity = open("MF60");
        assertEquals("MF60-0001", connectFirst(activity, mf60));
        Readers.pumpUntil(() -> state(activity).contains("卡号"));
        assertTrue(state(activity), state(activity).contains("已连接 MF60 00:1B:35:00:00:60"));
        assertTrue(state(activity), state(activity).endsWith("卡号 6225880112345678"));
    }
}
