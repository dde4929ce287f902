/*
 * Exercises BluetoothConnector against Robolectric's Bluetooth shadows: with its receiver
 * registered it answers a pairing request for the terminal it connected to with PIN 1234, leaves
 * other devices unanswered, and reports an ACL disconnect through the callback given to its
 * constructor. It also bonds an unpaired terminal on connect and asks for the device to be made
 * discoverable.
 */
package com.zallalin.device.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.zallalin.device.bluetooth2.DeviceException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BluetoothConnectorTest {

    @Test
    public void answersTerminalPairingWithPinAndReportsDisconnect() throws DeviceException {
        Context context = RuntimeEnvironment.getApplication();
        // A one-element array lets the lambda record the callback, since a lambda cannot assign a
        // local variable.
        boolean[] disconnected = {false};
        BluetoothConnector connector = new BluetoothConnector(() -> disconnected[0] = true);
        connector.setAdapter(BluetoothAdapter.getDefaultAdapter());
        connector.setContext(context);
        connector.setAddress("00:11:22:AA:BB:CC");
        connector.setUseAddress(true);
        // Registered before the broadcasts below, so its receiver sees them.
        connector.registerReceiver();
        connector.connect();
        BluetoothDevice terminal = connector.getRemoteDevice();
        BluetoothDevice other = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:AA:BB:CD");

        // The other device's request goes first, showing the PIN is chosen by device rather than
        // given to whichever request arrives.
        for (BluetoothDevice device : new BluetoothDevice[]{other, terminal}) {
            context.sendBroadcast(new Intent(BluetoothDevice.ACTION_PAIRING_REQUEST).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        }
        // Sent broadcasts are delivered on the main looper, so they are handled when it idles.
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals("1234".getBytes(), shadowOf(terminal).getPin());
        assertNull(shadowOf(other).getPin());

        context.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, terminal));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(disconnected[0]);
        connector.stopListening();
    }

    @Test
    public void bondsAnUnpairedTerminalAndAsksToBeDiscoverable() throws DeviceException {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice terminal = adapter.getRemoteDevice("00:11:22:AA:BB:CE");
        // The shadow lets createBond succeed, so connect can move the unpaired device to
        // BOND_BONDED.
        shadowOf(terminal).setCreatedBond(true);
        BluetoothConnector connector = new BluetoothConnector("00:11:22:AA:BB:CE", true);
        connector.setAdapter(adapter);
        connector.setContext(RuntimeEnvironment.getApplication());
        connector.connect();
        assertEquals(BluetoothDevice.BOND_BONDED, terminal.getBondState());

        connector.requestDiscoverable();
        // The discoverable request is started as an activity from the application context given to
        // setContext.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }
}
