/*
 * Checks Converter's byte and text helpers with small worked values: checksums, length and integer
 * encoding, bit sets, bitmap rows, hex and BCD text, padding, trimming and card masking.
 */
package com.zallalin.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.BitSet;

import org.junit.Test;

public class ConverterTest {

    @Test
    public void numbersChecksumsAndBits() {
        // Lrc XORs the bytes: 0x01 ^ 0x03 = 0x02, then ^ 0x04 = 0x06; empty input gives -1.
        assertEquals(0x06, Converter.Lrc(new byte[]{0x01, 0x03, 0x04}));
        assertEquals(-1, Converter.Lrc(new byte[0]));
        // The first byte is the high one: 1 × 256 + 2 = 258.
        assertEquals(258, Converter.calculateLength((byte) 0x01, (byte) 0x02));
        // Only the low two bytes of 0x12345 are kept; true on the next line puts the low byte
        // first.
        assertArrayEquals(new byte[]{0x23, 0x45}, Converter.intToTwoBytes(0x12345));
        assertArrayEquals(new byte[]{0x34, 0x12}, Converter.intToHex(0x1234, 2, true));
        assertArrayEquals(new byte[]{0x12, 0x34}, Converter.intToHex(0x1234, 2, false));
        assertEquals(3, Converter.getPadCount(13, 8));
        BitSet bit0 = new BitSet();
        bit0.set(0);
        assertArrayEquals(new byte[]{0x01}, Converter.bitSetToByteArray(bit0));
        BitSet bit7 = Converter.byteArrayToBitSet(new byte[]{(byte) 0x80});
        // Bit 7 of the single byte 0x80 comes back as two bytes, with 0x80 second.
        assertArrayEquals(new byte[]{0x00, (byte) 0x80}, Converter.bitSetToByteArray(bit7));
    }

    @Test
    public void bitmapRowsComeOutBottomUpWithTheFirstRow() {
        // Two one-pixel rows: the last row comes out first and each pixel gives its low byte
        // first, so 0x060504 becomes 4, 5, 6.
        assertArrayEquals(new byte[]{4, 5, 6, 1, 2, 3}, Converter.addBMP_RGB_888(new int[]{0x030201, 0x060504}, 1, 2));
    }

    @Test
    public void hexAndBcdText() {
        // An odd trailing digit is dropped: "0a1" gives just 0x0A.
        assertArrayEquals(new byte[]{0x0A}, Converter.hexStringToByte("0a1"));
        // bytesToHexString writes uppercase pairs, each followed by a space, while byteToHexString
        // gives lowercase without a leading zero.
        assertEquals("0A 1B ", Converter.bytesToHexString(new byte[]{0x0A, 0x1B}));
        assertEquals("a", Converter.byteToHexString((byte) 0x0A));
        // An odd-length input gets a zero nibble on the right, 0x10, whereas
        // bcdStringToBytesNoEvenLength puts the last digit in a low nibble, 0x03.
        assertArrayEquals(new byte[]{0x0A, 0x10}, Converter.asciiToBCD("0A1".getBytes()));
        assertArrayEquals(new byte[]{0x12, 0x03}, Converter.bcdStringToBytesNoEvenLength("123"));
        assertEquals("1234", Converter.bytesToBcdString(new byte[]{0x12, 0x34}));
        assertEquals("112", Converter.bytesToSingleBcdString(new byte[]{1, 12}));
        assertArrayEquals(new byte[]{1, 2, 10, 11}, Converter.uncompress(new byte[]{0x12, (byte) 0xAB}));
    }

    @Test
    public void paddingTrimmingAndMasking() {
        // padLeft appends the fill after the text and padRight puts it before, as asserted;
        // padCenter puts it between the two parts.
        assertEquals("12000", Converter.padLeft('0', 5, "12"));
        assertEquals("00012", Converter.padRight('0', 5, "12"));
        assertEquals("ab--cd", Converter.padCenter('-', 6, "ab", "cd"));
        assertEquals("", Converter.trimLeft("000", '0'));
        assertEquals("12", Converter.trimRight("1200", '0'));
        assertArrayEquals(new byte[]{1}, Converter.trim(new byte[]{0, 1, 0, 0}, (byte) 0));
        assertArrayEquals(new byte[0], Converter.trim(new byte[]{0, 0, 0}, (byte) 0));
        assertArrayEquals(new byte[0], Converter.trimRight(new byte[]{0, 0}, (byte) 0));
        // Nineteen digits keep the first six and last four with three asterisks between; a
        // 10-digit number comes back unchanged.
        assertEquals("622202***0123", Converter.cardNumberHide("6222021234567890123", 3));
        assertEquals("6222021234", Converter.cardNumberHide("6222021234", 3));
        assertEquals(2, Converter.indexOfFirstUppercase("abCd"));
        assertEquals("SA", Converter.tradeTypeToFlag("消费"));
        assertEquals("", Converter.tradeTypeToFlag("其他"));
    }
}
