/*
 * One TLV value with three views of it: raw bytes, a string in the chosen encoding, and the first
 * byte. FieldImpl implements it.
 */
package com.zallalin.device.protocol;

/**
 * TLV数据域：一个标签的值，可按字节数组、字符串或单字节读写。
 */
public interface Field {

    byte[] getBytes();

    void setBytes(byte[] bytes);

    /**
     * 按当前编码把值读成字符串。
     */
    String getStringValue();

    void setStringValue(String value);

    /**
     * 值的第一个字节。
     */
    byte getByteValue();

    void setByteValue(byte value);

    /**
     * 设置字符串与字节之间转换所用的编码，空串为默认编码(GBK)。
     *
     * @return 本数据域
     */
    Field setEncoding(String encoding);

}
