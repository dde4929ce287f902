/*
 * Keeps the value either as a string or as bytes, and each setter clears the other form. The
 * getters convert the stored form on each call through charset(), and the byte setters go through
 * setBytes.
 */
package com.zallalin.device.protocol;

import java.nio.charset.Charset;

/**
 * 数据域的实现。字符串值在读取字节时才按当前编码转换，所以构造后再设置编码也有效。
 */
public class FieldImpl implements Field {

    private static final String DEFAULT_ENCODING = "GBK";

    private byte[] bytes;

    private String stringValue;

    /**
     * Null or empty means GBK in charset().
     */
    private String encoding = "";

    public FieldImpl() {
        this(new byte[0]);
    }

    public FieldImpl(byte value) {
        setByteValue(value);
    }

    public FieldImpl(byte[] bytes) {
        setBytes(bytes);
    }

    public FieldImpl(String value) {
        setStringValue(value);
    }

    /**
     * 整数按十进制文本保存。
     */
    public FieldImpl(int value) {
        // 7 is stored as the text "7", so its bytes are 0x37, not the byte 7.
        this(String.valueOf(value));
    }

    private Charset charset() {
        return Charset.forName(encoding == null || encoding.length() == 0 ? DEFAULT_ENCODING : encoding);
    }

    @Override
    public byte[] getBytes() {
        // A stored string is encoded at call time, so "12" gives 0x31 0x32 and toString shows
        // "3132".
        return stringValue != null ? stringValue.getBytes(charset()) : bytes;
    }

    @Override
    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
        this.stringValue = null;
    }

    @Override
    public String getStringValue() {
        return stringValue != null ? stringValue : new String(bytes, charset());
    }

    @Override
    public void setStringValue(String value) {
        this.stringValue = value;
        this.bytes = null;
    }

    @Override
    public byte getByteValue() {
        // An empty field, such as one made by new FieldImpl(), throws
        // ArrayIndexOutOfBoundsException here.
        return getBytes()[0];
    }

    @Override
    public void setByteValue(byte value) {
        setBytes(new byte[]{value});
    }

    @Override
    public Field setEncoding(String encoding) {
        this.encoding = encoding;
        return this;
    }

    @Override
    public String toString() {
        StringBuilder hex = new StringBuilder();
        for (byte b : getBytes()) {
            // Two uppercase hex digits per byte, with the & 0xFF so that negative bytes show as 80
            // to FF.
            hex.append(String.format("%02X", b & 0xFF));
        }
        return hex.toString();
    }

}
