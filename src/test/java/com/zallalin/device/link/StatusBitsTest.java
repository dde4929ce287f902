/*
 * Checks that StatusBits reads its bits from a byte and rebuilds the value from them: 0x05 has
 * bits 0 and 2, and adding bit 1 gives 0x07.
 */
package com.zallalin.device.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StatusBitsTest {

    @Test
    public void valueFollowsTheBits() {
        StatusBits status = new StatusBits((byte) 0x05);
        assertTrue(status.isBit0() && status.isBit2());
        assertEquals(0x05, status.getValue());
        status.setBit1(true);
        assertEquals(0x07, status.getValue());
    }
}
