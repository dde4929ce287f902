// Stand-in for the bluetooth POS terminal behind the com.zallalin link (a device, not rebuilt); see the class comment.
package com.zallalin.sim;

import android.bluetooth.BluetoothSocket;

import com.zallalin.device.protocol.Field;
import com.zallalin.device.protocol.FieldIdsInitiative;
import com.zallalin.device.protocol.FieldImpl;
import com.zallalin.device.protocol.TlvSerializer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.HashMap;
import java.util.function.UnaryOperator;

/**
 * Stand-in for the bluetooth POS terminal on the far side of the com.zallalin link (a device, not
 * rebuilt): a Robolectric shadow of the RFCOMM socket that the link opens. Each PackageV2 frame
 * written to the socket is read back as the terminal would: start byte, lengths, head TLV, payload
 * and LRC; it answers with a frame of its own that echoes the request's sequence bytes and
 * protocol version and carries the payload that {@link #answer} computes from the request payload
 * (the request payload itself by default). Each answer arrives as one read, or in reads of
 * {@link #chunk} bytes as a radio link may split it. A request frame with a wrong start byte or
 * LRC is dropped without answer.
 *
 * Use: {@code @Config(shadows = SimulatedTerminal.class)}, set {@code SimulatedTerminal.answer}
 * before each test (it is static and stays set), then open the link to any upper-case bluetooth
 * address.
 */
@Implements(BluetoothSocket.class)
public class SimulatedTerminal extends ShadowBluetoothSocket {

    /** Computes the reply payload from the request payload. */
    public static UnaryOperator<byte[]> answer = UnaryOperator.identity();

    /** Bytes per read of an answer; 0 gives the whole answer in one read. */
    public static int chunk;

    private final ByteArrayOutputStream received = new ByteArrayOutputStream();

    private final ArrayDeque<byte[]> replies = new ArrayDeque<>();

    private final OutputStream requests = new OutputStream() {
        @Override
        public void write(int b) {
            write(new byte[]{(byte) b}, 0, 1);
        }

        @Override
        public void write(byte[] b, int off, int len) {
            received.write(b, off, len);
            answerFrames();
        }
    };

    private final InputStream answers = new InputStream() {
        private byte[] chunk = new byte[0];
        private int pos;

        @Override
        public int available() {
            synchronized (replies) {
                int n = chunk.length - pos;
                for (byte[] reply : replies) {
                    n += reply.length;
                }
                return n;
            }
        }

        @Override
        public int read() {
            byte[] one = new byte[1];
            return read(one, 0, 1) < 0 ? -1 : one[0] & 0xFF;
        }

        @Override
        public int read(byte[] b, int off, int len) {
            synchronized (replies) {
                if (pos == chunk.length) {
                    if (replies.isEmpty()) {
                        return -1;
                    }
                    chunk = replies.poll();
                    pos = 0;
                }
                int n = Math.min(len, chunk.length - pos);
                System.arraycopy(chunk, pos, b, off, n);
                pos += n;
                return n;
            }
        }
    };

    @Implementation
    protected OutputStream getOutputStream() {
        return requests;
    }

    @Implementation
    protected InputStream getInputStream() {
        return answers;
    }

    private void answerFrames() {
        byte[] data = received.toByteArray();
        while (data.length >= 5) {
            int frameLength = ((data[3] & 0xFF) << 8 | (data[4] & 0xFF)) + 7;
            if (data.length < frameLength) {
                break;
            }
            byte[] reply = reply(Arrays.copyOf(data, frameLength));
            if (reply != null) {
                synchronized (replies) {
                    int size = chunk > 0 ? chunk : reply.length;
                    for (int i = 0; i < reply.length; i += size) {
                        replies.add(Arrays.copyOfRange(reply, i, Math.min(reply.length, i + size)));
                    }
                }
            }
            data = Arrays.copyOfRange(data, frameLength, data.length);
        }
        received.reset();
        received.write(data, 0, data.length);
    }

    /** The reply frame, or null for a frame that the terminal cannot read. */
    private static byte[] reply(byte[] frame) {
        if (frame[0] != 0x02 || lrc(frame, frame.length - 1) != frame[frame.length - 1]) {
            return null;
        }
        ByteBuffer in = ByteBuffer.wrap(frame, 5, frame.length - 5);
        byte[] head = new byte[in.getShort() & 0xFFFF];
        in.get(head);
        byte[] payload = new byte[in.getShort() & 0xFFFF];
        in.get(payload);

        HashMap<Integer, Field> fields = new HashMap<>();
        fields.put(FieldIdsInitiative.PROTOCOL_VERSION,
                TlvSerializer.deserialize(head).get(FieldIdsInitiative.PROTOCOL_VERSION));
        fields.put(FieldIdsInitiative.ENCRYPT_METHOD, new FieldImpl((byte) 0));
        byte[] replyHead;
        try {
            replyHead = TlvSerializer.serialize(fields);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        byte[] replyPayload = answer.apply(payload);
        ByteBuffer out = ByteBuffer.allocate(replyHead.length + replyPayload.length + 11);
        out.put((byte) 0x02).put(frame[1]).put(frame[2]);
        out.putShort((short) (replyHead.length + replyPayload.length + 4));
        out.putShort((short) replyHead.length).put(replyHead);
        out.putShort((short) replyPayload.length).put(replyPayload);
        out.put((byte) 0x03);
        out.put(lrc(out.array(), out.position()));
        return out.array();
    }

    private static byte lrc(byte[] data, int length) {
        byte lrc = 0;
        for (int i = 0; i < length; i++) {
            lrc ^= data[i];
        }
        return lrc;
    }
}
