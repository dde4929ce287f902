package com.dralero.bluetooth.ibridge.parse;

import static org.junit.Assert.assertThrows;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class PackageParseTest {

    @Test
    public void aFrameCutOffByTheEndOfTheStreamIsAnIOException() {
        // header, reply type, id and a length of 5, then the link drops
        byte[] cut = {0x55, (byte) 0xAA, 0x41, 0x01, 0x05, 0x00, 0x01};
        assertThrows(IOException.class, () -> PackageParse.DraleroFormat.read(new ByteArrayInputStream(cut)));
    }
}
