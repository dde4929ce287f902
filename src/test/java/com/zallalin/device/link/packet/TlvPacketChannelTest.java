/*
 * Runs PosLinkImpl over a TlvPacketChannel and BluetoothConnection against the SimulatedTerminal
 * shadow, set to echo each request in reads of four bytes, to show that the channel assembles a
 * reply from several reads and keeps a reply only when its sequence matches the latest request.
 */
package com.zallalin.device.link.packet;

import static org.junit.Assert.assertArrayEquals;

import android.bluetooth.BluetoothAdapter;

import com.zallalin.device.bluetooth.BluetoothConnector;
import com.zallalin.device.bluetooth2.BluetoothConnection;
import com.zallalin.device.bluetooth2.DeviceException;
import com.zallalin.device.link.PosLinkImpl;
import com.zallalin.sim.SimulatedTerminal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SimulatedTerminal.class)
public class TlvPacketChannelTest {

    @Test
    public void replyIsGatheredFromPiecesAndCountsOnlyWhenItEchoesTheRequestSequence() throws DeviceException {
        SimulatedTerminal.answer = request -> request;
        // the length ends at byte 5, so a 4-byte first read needs one more before it is looked at
        SimulatedTerminal.chunk = 4;
        BluetoothConnector connector = new BluetoothConnector("00:11:22:AA:BB:CC", true);
        connector.setAdapter(BluetoothAdapter.getDefaultAdapter());
        BluetoothConnection connection = new BluetoothConnection(RuntimeEnvironment.getApplication());
        connection.setManager(connector);
        PosLinkImpl link = new PosLinkImpl();
        link.setChannel(new TlvPacketChannel(connection));
        link.setTimeout(3000);
        link.connect();

        assertArrayEquals(new byte[]{1, 2, 3}, link.transceive(new byte[]{1, 2, 3}));
        // the first reply carries the sequence of the first request and is skipped
        link.sendPacket(new byte[]{4});
        link.sendPacket(new byte[]{5});
        assertArrayEquals(new byte[]{5}, link.receiveDefault());
        // chunk is static, so it is set back to 0 for other tests using the shadow.
        SimulatedTerminal.chunk = 0;
    }
}
