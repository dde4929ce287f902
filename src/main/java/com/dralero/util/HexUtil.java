package com.dralero.util;

/**
 * 十六进制、BCD、ASCII 与长度字段的转换工具
 */
public class HexUtil {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * 字节数组转十六进制字符串，大写且无分隔符，例如 {0x05, 0x0F} 为 "050F"
     */
    public static String byte2HexStr(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
        }
        return sb.toString();
    }

    /**
     * 十六进制字符串转字节数组，大小写均可，例如 "000001" 为 {0x00, 0x00, 0x01}
     */
    public static byte[] hexStr2Bytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    /**
     * 字节按 ASCII 转为文本，末尾的 0x00 填充去掉
     */
    public static String toASCII(byte[] bytes) {
        int len = bytes.length;
        while (len > 0 && bytes[len - 1] == 0) {
            len--;
        }
        return new String(bytes, 0, len, java.nio.charset.StandardCharsets.US_ASCII);
    }

    /**
     * 文本转为其 ASCII 码的十六进制串，例如 "12" 为 "3132"
     */
    public static String toASCII(String text) {
        return byte2HexStr(text.getBytes(java.nio.charset.StandardCharsets.US_ASCII));
    }

    /**
     * BER-TLV 长度：小于 0x80 一个字节，不超过 0xFF 为 81 xx，否则 82 高 低
     */
    public static byte[] toHexLen(int len) {
        if (len < 0x80) {
            return new byte[]{(byte) len};
        } else if (len <= 0xFF) {
            return new byte[]{(byte) 0x81, (byte) len};
        }
        return new byte[]{(byte) 0x82, (byte) (len >> 8), (byte) len};
    }

    /**
     * BCD 字节转数字串，例如 {0x01, 0x23} 为 "0123"
     */
    public static String bcd2Str(byte[] bytes) {
        return byte2HexStr(bytes);
    }

    /**
     * 长度转两字节 BCD，例如 123 为 {0x01, 0x23}
     */
    public static byte[] toLen(int len) {
        return hexStr2Bytes(String.format("%04d", len));
    }
}
