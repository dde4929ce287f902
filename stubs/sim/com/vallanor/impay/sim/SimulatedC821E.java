// Simulated C821E card reader: the bluetooth device on the far side of the dralero SDK's link, for tests and runs under
// Robolectric. It shows up while the phone discovers (ACTION_FOUND), answers on the RFCOMM socket that Robolectric's
// bluetooth shadows hand the app, and computes each dralero frame it sends from the request frame and the card set here.
package com.vallanor.impay.sim;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.UUID;

public class SimulatedC821E extends Thread {
    public static final String NAME = "C821E-0001";
    public static final String ADDRESS = "00:1B:35:08:21:0E";
    /** Serial number (20 ASCII digits) and terminal ID that the version reply carries. */
    public static final String SN = "20151201000000000001";
    public static final String TERMINAL_ID = "C821E0000001";
    public static final String KSN = "9876543210E00001";

    /** What the reader reports after "open card reader": a card swiped, inserted or tapped, or none. */
    public static final int SWIPE = 0x00, NO_CARD = 0x03, CHIP = 0x05, CONTACTLESS = 0x07;

    /** The card held to the reader. */
    public volatile String pan = "6222021234567890123";
    public volatile String expiry = "2512";
    public volatile int card = SWIPE;
    /** false for a stripe whose track 2 is blank (length FF). */
    public volatile boolean track2 = true;
    /** false for a chip that cannot be read (the transaction notice carries 01). */
    public volatile boolean chipReadable = true;
    /** The PIN the cardholder types; "" means OK pressed without digits. */
    public volatile String pin = "123456";
    /** A reader error code (e.g. 0x0C timeout); when set, the next request is answered with an error frame. */
    public volatile int error;

    private final Context context;
    private final BluetoothDevice device;
    private final SecureRandom random = new SecureRandom();
    private volatile boolean running = true;
    private volatile int versionRequests;
    private String lastAmount;
    private String chipAmount;
    private int randomLength;

    private SimulatedC821E(Context context) {
        super("SimulatedC821E");
        this.context = context.getApplicationContext();
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        ShadowBluetoothDevice shadow = Shadow.extract(device);
        shadow.setName(NAME);
    }

    /** Switches the phone's bluetooth on and places the reader in range. */
    public static SimulatedC821E start(Context context) {
        BluetoothAdapter.getDefaultAdapter().enable();
        SimulatedC821E reader = new SimulatedC821E(context);
        reader.setDaemon(true);
        reader.start();
        return reader;
    }

    /** Takes the reader out of range: the link drops. */
    public void shutdown() {
        running = false;
    }

    /** Number of version requests answered (the SDK asks after each connect). */
    public int versionRequests() {
        return versionRequests;
    }

    /** The amount (12 BCD digits, fen) that the reader was last opened with. */
    public String lastAmount() {
        return lastAmount;
    }

    @Override
    public void run() {
        try {
            BluetoothSocket socket = device.createRfcommSocketToServiceRecord(
                    UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
            ShadowBluetoothSocket shadow = Shadow.extract(socket);
            InputStream in = shadow.getOutputStreamSink();
            OutputStream out = shadow.getInputStreamFeeder();
            ByteArrayOutputStream pending = new ByteArrayOutputStream();
            boolean announced = false;
            while (running) {
                boolean discovering = BluetoothAdapter.getDefaultAdapter().isDiscovering();
                if (discovering && !announced)
                    announce();
                announced = discovering;
                // available() first: a read on an empty pipe fails once the app's writing thread has ended
                int n = in.available();
                if (n == 0) {
                    Thread.sleep(10);
                    continue;
                }
                byte[] chunk = new byte[n];
                pending.write(chunk, 0, in.read(chunk));
                byte[] data = pending.toByteArray();
                int used = 0;
                while (data.length - used >= 11) {
                    int len = (data[used + 4] & 0xFF) | (data[used + 5] & 0xFF) << 8;
                    if (data.length - used < len + 9)
                        break;
                    answer(Arrays.copyOfRange(data, used, used + len + 9), out);
                    used += len + 9;
                }
                pending.reset();
                pending.write(data, used, data.length - used);
            }
            out.close();
        } catch (Exception e) {
            // the link is gone
        }
    }

    private void announce() {
        final Intent found = new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                context.sendBroadcast(found);
            }
        });
    }

    /** One request frame: 55 AA 51 id lenLo lenHi cmdHi cmdLo params XOR CC 33. */
    private void answer(byte[] request, OutputStream out) throws Exception {
        int id = request[3];
        int cmd = (request[6] & 0xFF) << 8 | (request[7] & 0xFF);
        byte[] params = Arrays.copyOfRange(request, 8, request.length - 3);
        if (error != 0) {
            out.write(frame(0x45, id, cmd, new byte[]{(byte) error}));
            error = 0;
            return;
        }
        switch (cmd) {
            case 0x0101: // version
                versionRequests++;
                out.write(frame(0x41, id, cmd, version()));
                break;
            case 0x010D: // PSAM number and terminal ID
                out.write(frame(0x41, id, cmd, (KSN + TERMINAL_ID).getBytes(StandardCharsets.US_ASCII)));
                break;
            case 0x0203: // MAC over the data that follows random(n), 00 and its BER length
                out.write(frame(0x41, id, cmd, mac(params)));
                break;
            case 0x0304: // open card reader: acknowledge, then the cardholder acts
                // 07, random(n), 00, timeout, 20 x 10, amount(6), 00 00 00 01
                randomLength = params.length - 23;
                lastAmount = hex(Arrays.copyOfRange(params, params.length - 10, params.length - 4));
                out.write(frame(0x41, id, cmd, new byte[0]));
                notice(out, 0x0302, card);
                break;
            case 0x0305: // track data
                out.write(frame(0x41, id, cmd, trackData()));
                break;
            case 0x0407: // PIN entry: acknowledge, then the cardholder types
                out.write(frame(0x41, id, cmd, new byte[0]));
                notice(out, 0x0402, pin.isEmpty() ? 0x01 : 0x00);
                break;
            case 0x0405: // PIN result: random(8), reserved, PIN block(8)
                ByteArrayOutputStream pinResult = new ByteArrayOutputStream();
                pinResult.write(randomBytes(8));
                pinResult.write(0);
                pinResult.write(pinBlock());
                out.write(frame(0x41, id, cmd, pinResult.toByteArray()));
                break;
            case 0x0503: // contact chip transaction
            case 0x050E: // contactless transaction: TLV params, 9F02 the amount (6 BCD)
                String tlv = hex(params);
                chipAmount = tlv.substring(tlv.indexOf("9F0206") + 6, tlv.indexOf("9F0206") + 18);
                out.write(frame(0x41, id, cmd, new byte[0]));
                notice(out, cmd == 0x0503 ? 0x0504 : 0x050F, chipReadable ? 0x00 : 0x01);
                break;
            case 0x0505:
            case 0x0510:
                out.write(frame(0x41, id, cmd, chipResult()));
                break;
            default: // reset, end of chip transaction, screen text
                out.write(frame(0x41, id, cmd, new byte[0]));
                break;
        }
        out.flush();
    }

    private void notice(OutputStream out, int cmd, int status) throws Exception {
        Thread.sleep(500); // the cardholder's time; the app listens for the notice once the ACK is in
        out.write(frame(0x51, 0, cmd, new byte[]{(byte) status}));
    }

    private static byte[] frame(int type, int id, int cmd, byte[] content) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int len = content.length + 2;
        bos.write(0x55);
        bos.write(0xAA);
        bos.write(type);
        bos.write(id);
        bos.write(len & 0xFF);
        bos.write(len >> 8);
        bos.write(cmd >> 8);
        bos.write(cmd);
        bos.write(content, 0, content.length);
        byte[] body = bos.toByteArray();
        int xor = 0;
        for (int i = 2; i < body.length; i++)
            xor ^= body[i];
        bos.write(xor);
        bos.write(0xCC);
        bos.write(0x33);
        return bos.toByteArray();
    }

    private byte[] version() {
        byte[] v = new byte[88];
        System.arraycopy(SN.getBytes(StandardCharsets.US_ASCII), 0, v, 0, 20);
        v[21] = 0x12;
        v[22] = 0x34;
        v[23] = 0x20;
        v[24] = 0x15;
        System.arraycopy(bytes(KSN), 0, v, 25, 8);
        v[34] = 0x01;
        v[35] = 0x01;
        byte[] tid = TERMINAL_ID.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(tid, 0, v, 52, tid.length);
        v[84] = 0x03;
        v[85] = (byte) 0x85;
        v[86] = 80;
        v[87] = 100;
        return v;
    }

    /** random(8), PAN (10 BCD, F-padded), expiry YYMM (2 BCD), track 2 length and bytes (FF: blank), track 3 blank. */
    private byte[] trackData() throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bos.write(randomBytes(8));
        bos.write(panBcd());
        bos.write(bytes(expiry));
        byte[] track = track2 ? bytes(padF(pan + "D" + expiry + "101", 2)) : new byte[0];
        bos.write(track2 ? track.length : 0xFF);
        bos.write(track);
        bos.write(0xFF);
        return bos.toByteArray();
    }

    /** Chip result: status, random(8), card serial, expiry, PAN, secure PAN, IC data (55 field TLV: the amount sent, the PAN). */
    private byte[] chipResult() throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bos.write(0x00);
        bos.write(randomBytes(8));
        bos.write("001".getBytes(StandardCharsets.US_ASCII));
        bos.write(expiry.getBytes(StandardCharsets.US_ASCII));
        bos.write(pan.length());
        bos.write(panBcd());
        byte[] securePan = randomBytes(8);
        bos.write(securePan.length);
        bos.write(securePan);
        byte[] icData = bytes("9F0206" + chipAmount + "9F2608" + hex(randomBytes(8)) + "5F3401" + "01"
                + "5A" + String.format("%02X", panBcd().length) + hex(panBcd()));
        bos.write(icData.length >> 8);
        bos.write(icData.length);
        bos.write(icData);
        return bos.toByteArray();
    }

    /** ISO 9564 format 0: 0L PIN F.. XOR 0000 and the 12 PAN digits before the check digit. */
    private byte[] pinBlock() {
        byte[] block = bytes(padF(String.format("%02d", pin.length()) + pin, 16));
        byte[] panPart = bytes("0000" + pan.substring(pan.length() - 13, pan.length() - 1));
        for (int i = 0; i < 8; i++)
            block[i] ^= panPart[i];
        return block;
    }

    /** A MAC computed from the data: its bytes folded by XOR into 8. */
    private byte[] mac(byte[] params) {
        int i = randomLength + 1; // random as sent with "open card reader", then 00
        int len = params[i] & 0xFF;
        i++;
        if (len == 0x81) {
            len = params[i++] & 0xFF;
        } else if (len == 0x82) {
            len = (params[i] & 0xFF) << 8 | (params[i + 1] & 0xFF);
            i += 2;
        }
        byte[] mac = new byte[8];
        for (int k = 0; k < len; k++)
            mac[k % 8] ^= params[i + k];
        return mac;
    }

    private byte[] panBcd() {
        return bytes(padF(pan, 20));
    }

    private byte[] randomBytes(int n) {
        byte[] b = new byte[n];
        random.nextBytes(b);
        return b;
    }

    private static String padF(String s, int multiple) {
        StringBuilder sb = new StringBuilder(s);
        while (sb.length() % multiple != 0)
            sb.append('F');
        return sb.toString();
    }

    private static byte[] bytes(String hex) {
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++)
            b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b)
            sb.append(String.format("%02X", x));
        return sb.toString();
    }
}
