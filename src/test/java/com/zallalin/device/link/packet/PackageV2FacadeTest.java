/*
 * Checks the version 2 packet framing: PackageV2Facade.pack wraps a payload in a frame that unpack
 * turns back into the same bytes, the head's TLV fields survive a serialize-and-parse round trip,
 * and a broken checksum or a frame built with protocol version 2 are rejected as data errors.
 */
package com.zallalin.device.link.packet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.zallalin.device.bluetooth2.DeviceException;
import com.zallalin.device.bluetooth2.ErrorType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PackageV2FacadeTest {

    private static final byte[] PAYLOAD = {0x11, (byte) 0xFF, (byte) 0xBF, 0x28, 0x00, 0x01, 0x01};

    @Test
    public void packedPayloadUnpacksToTheSameBytes() throws DeviceException {
        byte[] frame = PackageV2Facade.pack(PAYLOAD);
        // start, 2 sequence bytes, then data length = head (10) + 2 + 2 + payload (7)
        assertEquals(0x02, frame[0]);
        assertEquals(21, frame[4]);
        // The 21 data bytes plus seven framing bytes make 28, the checksum being the last byte.
        assertEquals(28, frame.length);
        assertArrayEquals(PAYLOAD, PackageV2Facade.unpack(frame, 0));
    }

    @Test
    public void headKeepsItsProjectProductSeedAndKeyVersion() throws DeviceException {
        PackageV2Head2 head = new PackageV2Head2(null);
        head.setVersion(1);
        head.setProjectName("P");
        head.setProjectCode("00");
        head.setProductName("T1");
        head.setRandomSeed(new byte[]{1, 2});
        head.setCipherKeyVersion("0102");
        PackageV2Head2 read = new PackageV2Head2(null);
        read.parseTlv(head.serializeTlv());
        // toString is the comparison, so every field the head prints must be written by
        // serializeTlv and read back by parseTlv.
        assertEquals(head.toString(), read.toString());
    }

    @Test
    public void badChecksumAndOtherProtocolVersionAreDataErrors() {
        byte[] badLrc = PackageV2Facade.pack(PAYLOAD);
        // Flipping the lowest bit of the last byte, the checksum, is enough for unpack to refuse
        // the frame.
        badLrc[badLrc.length - 1] ^= 0x01;
        PackageV2Codec version2 = new PackageV2Codec(null);
        version2.setVersion(2);
        byte[] otherVersion = version2.request(PAYLOAD);
        for (byte[] frame : new byte[][]{badLrc, otherVersion}) {
            try {
                PackageV2Facade.unpack(frame, 0);
                fail();
            } catch (DeviceException e) {
                assertEquals(ErrorType.Data, e.getErrorType());
            }
        }
    }
}
