/*
 * Runs DeviceConnection over the SimulatedTerminal shadow, whose static answer function builds
 * each reply from the request payload. It covers a one-shot transceive, a session kept open for
 * several writes and reads, an empty reply turned into a DeviceException, and a cancel on the
 * PosLinkImpl from the default Container that fails a pending read until resume.
 */
package com.zallalin.device.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.zallalin.device.bluetooth2.DeviceException;
import com.zallalin.device.error.CancelReason;
import com.zallalin.device.error.ChannelException;
import com.zallalin.device.link.PosLinkImpl;
import com.zallalin.sdk.Container;
import com.zallalin.sim.SimulatedTerminal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SimulatedTerminal.class)
public class DeviceConnectionTest {

    private DeviceConnection connection;

    @Before
    public void open() throws DeviceException {
        // the terminal answers with the request bytes, each one more
        SimulatedTerminal.answer = payload -> {
            // Cloning leaves the request array untouched; bytes wrap, so 0xBF becomes 0xC0 and
            // 0xFF would become 0x00.
            byte[] reply = payload.clone();
            for (int i = 0; i < reply.length; i++) {
                reply[i]++;
            }
            return reply;
        };
        Context context = RuntimeEnvironment.getApplication();
        connection = new DeviceConnection(context, "00:11:22:AA:BB:CC", 3000);
    }

    @Test
    public void transceiveReturnsTheTerminalsPayload() throws DeviceException {
        assertArrayEquals(new byte[]{0x12, 0x01, (byte) 0xC0}, connection.transceive(new byte[]{0x11, 0x00, (byte) 0xBF}));
    }

    @Test
    public void keepOpenSessionWritesAndReadsTwice() throws DeviceException {
        // beginSession keeps the link open between writes, so two exchanges run on one connection
        // and isConnected drops after endSession.
        connection.beginSession();
        connection.write(new byte[]{1, 2});
        assertArrayEquals(new byte[]{2, 3}, connection.read());
        connection.write(new byte[]{7});
        assertArrayEquals(new byte[]{8}, connection.read());
        assertTrue(connection.isConnected());
        connection.endSession();
        assertEquals(false, connection.isConnected());
    }

    @Test
    public void emptyReplyPayloadRaisesDataError() {
        // Replaces the answer for this test alone, since open sets it again before each test.
        SimulatedTerminal.answer = payload -> new byte[0];
        try {
            connection.transceive(new byte[]{1});
            fail();
        } catch (DeviceException e) {
            assertEquals("从POS读取数据为空", e.getMessage());
        }
    }

    @Test
    public void cancelStopsAPendingReadUntilResumed() throws DeviceException {
        // The link comes from the default Container, and cancelling it fails the connection's
        // read, so the connection works through that same cached instance.
        PosLinkImpl link = Container.getInstance().get(PosLinkImpl.class);
        connection.beginSession();
        connection.write(new byte[]{5});
        link.cancel();
        try {
            connection.read();
            fail();
        } catch (Exception e) {
            assertEquals(CancelReason.Pad, ((ChannelException) e).getCode());
        }
        // After resume the reply to the earlier write of 5 is still read, as 6, so the cancel did
        // not drop it.
        link.resume();
        assertArrayEquals(new byte[]{6}, connection.read());
    }
}
