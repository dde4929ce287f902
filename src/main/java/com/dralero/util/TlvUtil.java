/*
 * Packs a map of hex tag and value strings into one concatenated TLV byte sequence.
 */
package com.dralero.util;

import java.io.ByteArrayOutputStream;
import java.util.Map;

/**
 * TLV 组包工具
 */
public class TlvUtil {

    /**
     * 标签与值均为十六进制串，每项组成 标签 + BER 长度 + 值
     */
    public static byte[] mapToTlv(Map<String, String> map) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Entries are written in the map's iteration order, so callers need an ordered map such as
        // LinkedHashMap if tag order matters.
        for (Map.Entry<String, String> entry : map.entrySet()) {
            byte[] value = HexUtil.hexStr2Bytes(entry.getValue());
            // For example, "9F02" mapped to "000000000100" is written as 9F 02 06 00 00 00 00 01
            // 00.
            bos.write(HexUtil.hexStr2Bytes(entry.getKey()), 0, entry.getKey().length() / 2);
            byte[] len = HexUtil.toHexLen(value.length);
            bos.write(len, 0, len.length);
            bos.write(value, 0, value.length);
        }
        return bos.toByteArray();
    }
}
