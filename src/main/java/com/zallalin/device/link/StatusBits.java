/*
 * Holds one status byte as a BitSet, built from the byte and turned back into a byte through
 * Converter. It has setters and getters for bit indexes 0, 1, 2, 4, 5 and 6. Which physical bit
 * each index means follows Converter's bit order.
 */
package com.zallalin.device.link;

import com.zallalin.sdk.Converter;

import java.util.BitSet;

/**
 * 使用位的形式表达的消息状态。
 */
public class StatusBits {

    private static int BIT_0 = 0x00;
    private static final int BIT_1 = 0x01;
    private static final int BIT_2 = 0x02;
    private static final int BIT_4 = 0x04;
    private static final int BIT_5 = 0x05;
    private static final int BIT_6 = 0x06;

    private BitSet bits;

    public StatusBits(byte bit) {
        // The setters never touch indexes 3 and 7, so those keep the values this byte gave them.
        bits = Converter.byteArrayToBitSet(new byte[]{bit});
    }

    public byte getValue() {
        byte[] bytes = Converter.bitSetToByteArray(bits);
        // Takes the last byte of the converted array as the status value.
        return bytes[bytes.length - 1];
    }

    public void setBit0(boolean newValue) {
        bits.set(BIT_0, newValue);
    }

    public void setBit1(boolean newValue) {
        bits.set(BIT_1, newValue);
    }

    public boolean isEmpty() {
        return bits.isEmpty();
    }

    public void setBit2(boolean newValue) {
        bits.set(BIT_2, newValue);
    }

    public boolean isBit0() {
        return bits.get(BIT_0);
    }

    public void setBit4(boolean newValue) {
        bits.set(BIT_4, newValue);
    }

    public boolean isBit1() {
        return bits.get(BIT_1);
    }

    public void setBit5(boolean newValue) {
        bits.set(BIT_5, newValue);
    }

    public boolean isBit2() {
        return bits.get(BIT_2);
    }

    public void setBit6(boolean newValue) {
        bits.set(BIT_6, newValue);
    }

    public boolean isBit4() {
        return bits.get(BIT_4);
    }

    public boolean isBit5() {
        return bits.get(BIT_5);
    }

    public boolean isBit6() {
        return bits.get(BIT_6);
    }

}
