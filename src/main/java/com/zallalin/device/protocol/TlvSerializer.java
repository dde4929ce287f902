/*
 * Converts a tag-to-field map to TLV bytes and back, and renders it as log text. serialize and
 * format copy the map into a TreeMap so fields come out in ascending tag order whatever the map
 * type. deserialize walks the buffer one 4-byte header at a time and copies each value into a new
 * FieldImpl.
 */
package com.zallalin.device.protocol;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * TLV编解码：每个数据域为 2字节标签 + 2字节长度(高位在前) + 值，按标签从小到大排列；
 * 值为null的数据域写成长度0(只带标签，如向终端查询的参数)。
 */
public class TlvSerializer {

    public static byte[] serialize(Map<Integer, Field> fields) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Map.Entry<Integer, Field> entry : new TreeMap<>(fields).entrySet()) {
            byte[] value = entry.getValue() == null ? new byte[0] : entry.getValue().getBytes();
            if (entry.getKey() > 0xFFFF || value.length > 0xFFFF) {
                throw new IOException("TLV数据域过长: " + Integer.toHexString(entry.getKey()));
            }
            // write(int) keeps only the low 8 bits, so tag 0x1A2B goes out as 0x1A then 0x2B, and
            // a 300-byte value gets length bytes 0x01, 0x2C.
            out.write(entry.getKey() >> 8);
            out.write(entry.getKey());
            out.write(value.length >> 8);
            out.write(value.length);
            out.write(value);
        }
        return out.toByteArray();
    }

    public static HashMap<Integer, Field> deserialize(byte[] data) {
        HashMap<Integer, Field> fields = new HashMap<>();
        int index = 0;
        // Fewer than 4 bytes left cannot hold a header, so 1 to 3 trailing bytes end the loop and
        // are dropped without error.
        while (index + 4 <= data.length) {
            int tag = (data[index] & 0xFF) << 8 | (data[index + 1] & 0xFF);
            int length = (data[index + 2] & 0xFF) << 8 | (data[index + 3] & 0xFF);
            index += 4;
            // Example: 10 bytes with a declared length of 7 after the 4-byte header needs 11
            // bytes, so this throws.
            if (index + length > data.length) {
                throw new IllegalArgumentException("TLV数据域(" + Integer.toHexString(tag) + ")长度超出数据范围");
            }
            // If a tag repeats, the later value replaces the earlier one. The copy means the field
            // does not share the input array.
            fields.put(tag, new FieldImpl(Arrays.copyOfRange(data, index, index + length)));
            index += length;
        }
        return fields;
    }

    /**
     * 日志用的文本形式。
     */
    public static String format(Map<Integer, Field> fields) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<Integer, Field> entry : new TreeMap<>(fields).entrySet()) {
            // %04X pads the tag to four hex digits, so tag 0x1F prints as [001F]. A null value
            // prints as "null".
            text.append(String.format("[%04X]=%s ", entry.getKey(), entry.getValue()));
        }
        // trim drops the trailing separator. An empty map gives "".
        return text.toString().trim();
    }

}
