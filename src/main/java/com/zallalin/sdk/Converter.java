/*
 * Static helpers that share no state, so their calls need no order. They cover byte, hex and BCD
 * string conversions, bit-set packing, integer-to-byte encodings, string and byte-array padding
 * and trimming, an XOR check byte, card-number masking and trade-type label mapping. There are
 * also Bitmap helpers that compress or resize images and build BMP header and pixel bytes. Some
 * methods return an empty value for null or empty input, while others dereference their argument
 * directly.
 */
package com.zallalin.sdk;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.BitSet;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * UI变化，转换类
 */
public class Converter {
    /**
     * Bitmap转Byte数组
     */
    public static byte[] BitmapToBytes(Bitmap bitmap) {
        // PNG is lossless, so the quality value 100 does not change the output bytes.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    /**
     * Bitmap转Byte数组
     */
    public static byte[] BitmapToBytes(String pathName) {

        byte[] bytes = null;

        try {

            // The path is resolved on the classpath relative to this class's package unless it
            // starts with '/'. The array is sized from available() and filled by one read call. An
            // IOException leaves the result null.
            InputStream in = Converter.class.getResourceAsStream(pathName);
            BufferedInputStream buffered = new BufferedInputStream(in);
            int count = buffered.available();
            bytes = new byte[count];
            buffered.read(bytes);

        } catch (IOException e) {

        }

        return bytes;
    }

    /**
     * 计算校验码，异或
     */
    public static byte Lrc(byte[] data) {
        // Null or empty input yields -1 (0xFF). Otherwise the result is the XOR of every byte;
        // e.g. {0x01, 0x02, 0x04} gives 0x07.
        byte lrc = -1;

        if (data == null || data.length == 0)
            return lrc;
        lrc = data[0];
        for (int i = 1; i < data.length; i++) {
            lrc = (byte) (lrc ^ data[i]);
        }
        return lrc;
    }

    /**
     * 　生成图像，计算文件大小和偏移量
     */
    public static byte[] addBMPImageHeader(int fileSize) {

        // The only variable part of this 14-byte header is fileSize, stored little-endian in
        // indexes 2 to 5; e.g. 0x00012345 writes 0x45, 0x23, 0x01, 0x00 there.
        byte[] buffer = {0x42, 0x4D, 0, 0, 0, 0, 0, 0, 0, 0, 54, 0, 0, 0};
        buffer[2] = (byte) (fileSize >> 0);
        buffer[3] = (byte) (fileSize >> 8);
        buffer[4] = (byte) (fileSize >> 16);
        buffer[5] = (byte) (fileSize >> 24);
        return buffer;
    }

    /**
     * 图像头，各种大小和编码信息
     */
    public static byte[] addBMPImageInfosHeader(int Width, int Height) {

        // Of this 40-byte block, only width (indexes 4 to 7) and height (indexes 8 to 11) are
        // filled in, each little-endian. Every other byte stays as in the literal.
        byte[] buffer = {0x28, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0x18, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                (byte) 0xE0, 0x01, 0, 0, 0x02, 0x03, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

        buffer[4] = (byte) (Width >> 0);
        buffer[5] = (byte) (Width >> 8);
        buffer[6] = (byte) (Width >> 16);
        buffer[7] = (byte) (Width >> 24);
        buffer[8] = (byte) (Height >> 0);
        buffer[9] = (byte) (Height >> 8);
        buffer[10] = (byte) (Height >> 16);
        buffer[11] = (byte) (Height >> 24);
        return buffer;

    }

    /**
     * 图片转换
     */
    public static byte[] addBMP_RGB_888(int[] argb8888, int Width, int Height) {

        int length = argb8888.length;
        System.out.println(argb8888.length);
        // Assumes argb8888.length equals Width * Height. The output holds 3 bytes per pixel.
        byte buffer[] = new byte[Width * Height * 3];
        int n = 0;
        int k = 0;
        // Walks rows from the last up to the first, each row left to right. With Width 2 and 4
        // pixels, i is 3 then 1, so pixels 2, 3, 0, 1 are emitted.
        for (int i = length - 1; i >= Width - 1; i -= Width) {
            for (int j = i - Width + 1; j <= i; j++) {
                k = j;
                // For each pixel, writes bits 0-7, then 8-15, then 16-23 of the int. Bits 24-31
                // are dropped.
                buffer[n] = (byte) (argb8888[k] >> 0);
                buffer[n + 1] = (byte) (argb8888[k] >> 8);
                buffer[n + 2] = (byte) (argb8888[k] >> 16);
                n = n + 3;
            }
        }

        return buffer;
    }

    /**
     * 判断是否包含可见字符
     */
    public static boolean anyVisibleCharacter(byte[] str) {

        boolean visible = false;
        // Bytes are signed, so 0x80-0xFF are negative and never count as visible. Only 0x21-0x7F
        // make the result true.
        for (byte b : str) {
            if (b > 0x20) {
                visible = true;
                break;
            }
        }

        return visible;
    }

    /**
     * ASCII转BCD
     */
    public static byte[] asciiToBCD(byte ASCII[]) {

        // 奇数长度时最后半个字节补0
        byte[] BCD = new byte[(ASCII.length + 1) / 2];
        byte c = 0;
        int ii = 0;

        // Two characters go into each output byte, the first in the high nibble; e.g. "123" gives
        // {0x12, 0x30}.
        for (int i = 0; i < (ASCII.length + 1) / 2; i++) {
            BCD[i] = asciiToBcd(ASCII[ii++]);
            BCD[i] = (byte) (BCD[i] << 4);

            if (ii >= ASCII.length)
                c = 0;
            else
                c = asciiToBcd(ASCII[ii++]);

            BCD[i] = (byte) (BCD[i] + c);
        }

        return BCD;
    }

    /**
     * ascii吗转数值
     */
    public static byte asciiToBcd(byte ascii) {

        byte bcd;

        if ((ascii >= '0') && (ascii <= '9')) {
            bcd = (byte) (ascii - '0');
        } else if ((ascii >= 'A') && (ascii <= 'F')) {
            bcd = (byte) (ascii - 'A' + 10);
        } else if ((ascii >= 'a') && (ascii <= 'f')) {
            bcd = (byte) (ascii - 'a' + 10);
        } else {
            // Characters outside the hex ranges still become ascii - 48; e.g. '=' gives 13.
            bcd = (byte) (ascii - 48);
        }
        return bcd;
    }

    /**
     * 字符串转Byte数组
     */
    public static byte[] bcdStringToBytes(String bcdStr) {

        // An odd length throws. Otherwise "1A2B" gives {0x1A, 0x2B}, and pairs above 7F wrap to
        // negative bytes through the cast.
        if (bcdStr.length() % 2 != 0)
            throw new RuntimeException("Invalid length of BCD String"
                    + " (" + bcdStr + ")");
        byte[] bytes = new byte[bcdStr.length() / 2];
        for (int i = 0; i < bcdStr.length() / 2; i++)
            bytes[i] = (byte) Integer.parseInt(
                    bcdStr.substring(i * 2, i * 2 + 2), 16);

        return bytes;
    }

    /**
     * 字符串转Byte数组
     */
    public static byte[] bcdStringToBytesNoEvenLength(String bcdStr) {

        if (bcdStr.length() % 2 == 0) {
            byte[] bytes = new byte[bcdStr.length() / 2];
            for (int i = 0; i < bcdStr.length() / 2; i++)
                bytes[i] = (byte) Integer.parseInt(
                        bcdStr.substring(i * 2, i * 2 + 2), 16);
            return bytes;
        } else {
            // An odd-length string puts its last digit alone in the low nibble of an extra byte;
            // e.g. "ABC" gives {0xAB, 0x0C}.
            byte[] bytes = new byte[bcdStr.length() / 2 + 1];
            int j;
            for (j = 0; j < bcdStr.length() / 2; j++)
                bytes[j] = (byte) Integer.parseInt(
                        bcdStr.substring(j * 2, j * 2 + 2), 16);
            int last = bcdStr.length();
            bytes[j] = Byte.valueOf(bcdStr.substring(last - 1, last), 16);
            return bytes;
        }
    }

    /**
     * BitSet转字节数组
     */
    public static byte[] bitSetToByteArray(BitSet bitset) {

        // Big-endian layout: bit i goes into byte ret.length - 1 - i/8, so bit 0 lands in the last
        // byte. Bits {0, 9} give length 10 and two bytes, {0x02, 0x01}. When length() is a
        // multiple of 8, the first byte stays 0; e.g. bit 7 alone gives {0x00, 0x80}. An empty
        // BitSet gives one zero byte.
        byte[] ret = new byte[bitset.length() / 8 + 1];
        for (int i = 0; i < bitset.length(); i++) {
            if (bitset.get(i)) {
                int byteValue = 1 << i % 8; // byteValue为2^(i%8),即为bit的值
                int index = i / 8; // 获取目标数组中字节的下标
                int oppoIndex = ret.length - index - 1; // 获取目标数组的字节下标
                ret[oppoIndex] |= byteValue; // 把bit的值放到目标数组行中的byte位上
            }
        }
        return ret;
    }

    /**
     * Bundle对象转字符串
     */
    public static String bundleToString(Bundle bundle) {

        String result = "";

        // A null bundle gives "". Otherwise the result is a leading newline, then one "key =
        // value" line per key, with a null value shown as empty.
        if (bundle != null) {

            StringBuilder builder = new StringBuilder();
            builder.append('\n');

            String value = "";

            for (String key : bundle.keySet()) {

                Object o = bundle.get(key);

                if (o == null) {
                    value = "";
                } else {
                    value = o.toString();
                }

                builder.append(key + " = " + value).append('\n');
            }

            result = builder.toString();
        }
        return result;
    }

    /**
     * 字节数组转BitSet
     */
    public static BitSet byteArrayToBitSet(byte[] bytes) {

        BitSet bitset = new BitSet();
        // This is the inverse layout of bitSetToByteArray: the last array byte holds bits 0 to 7.
        for (int i = 0; i < bytes.length * 8; i++) {
            int index = i / 8; // 下标
            int oppoIndex = bytes.length - index - 1; // 相反下标
            int byteValue = 1 << i % 8; // byteValue为2^(i%8),即为bit位置
            // The byte is sign-extended, but the mask keeps a single bit worth 1 to 128, so the
            // test is true exactly when that bit is set.
            if ((bytes[oppoIndex] & byteValue) > 0) {
                bitset.set(i); // 判断bytes[oppoIndex]的第i%8个bit的值是否为1
            }
        }
        return bitset;
    }

    /**
     * 字节转十六进制字符串
     */
    public static String byteToFormativeHexString(byte data) {
        // Masking makes the byte unsigned: (byte) -1 gives "0xFF" and 10 gives "0x0A".
        return String.format("0x%1$02X", data & 0xFF);
    }

    /**
     * 字节转十六进制字符串
     */
    public static final String byteToHexString(byte bit) {
        // No padding and lower case: 10 gives "a" and -1 gives "ff".
        return Integer.toHexString(bit & 0xFF);
    }

    /**
     * byte转串
     */
    public static String bytesToBcdString(byte[] bcd) {
        StringBuffer s = new StringBuffer(bcd.length * 2);

        for (int i = 0; i < bcd.length; i++) {
            // Each nibble is appended as a decimal int, so {0x12, 0x34} gives "1234". A nibble
            // above 9 adds two digits; e.g. 0xAB gives "1011".
            s.append((byte) ((bcd[i] & 0xf0) >>> 4));
            s.append((byte) (bcd[i] & 0xf));
        }

        return s.toString();
    }

    /**
     * Byte转Str
     */
    public static String bytesToFormativeHexString(byte[] data) {
        String string = "";
        if (data == null || data.length == 0)
            return string;

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            builder.append(String.format("0x%1$02X, ", data[i] & 0xFF));
        }

        int len = builder.length();
        // Removes only the final space of the last ", ", so the trailing comma stays; e.g. {0x01,
        // 0xFF} gives "byte[2] {0x01, 0xFF,}".
        String temp = builder.replace(len - 1, len, "").toString();

        string = String.format("byte[%1d] {%2$s}", data.length, temp);

        return string;
    }

    /**
     * Byte转换
     */
    public static final String bytesToHexString(byte[] bytes) {

        if (bytes == null || bytes.length == 0)
            return "";

        // Writes two upper-case digits plus a space per byte, including after the last; e.g.
        // {0x0A, 0xFF} gives "0A FF ". Null or empty gives "".
        StringBuffer sb = new StringBuffer(bytes.length);
        String sTemp;
        for (int i = 0; i < bytes.length; i++) {
            sTemp = Integer.toHexString(bytes[i] & 0xFF);
            if (sTemp.length() < 2)
                sb.append(0);
            sb.append(sTemp.toUpperCase());
            sb.append(" ");
        }
        return sb.toString();
    }

    /**
     * Same output as bytesToHexString without separators; e.g. {0x0A, 0xFF} gives "0AFF". Null or
     * empty gives "".
     */
    public static final String bytesToHexStringNoSpace(byte[] bytes) {

        if (bytes == null || bytes.length == 0)
            return "";

        StringBuffer sb = new StringBuffer(bytes.length);
        String sTemp;
        for (int i = 0; i < bytes.length; i++) {
            sTemp = Integer.toHexString(bytes[i] & 0xFF);
            if (sTemp.length() < 2)
                sb.append(0);
            sb.append(sTemp.toUpperCase());
            sb.append("");
        }
        return sb.toString();
    }

    /**
     * 数值转String
     */
    public static String bytesToSingleBcdString(byte[] bytes) {

        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            // Each byte is written as a signed decimal, so {1, 2, -1} gives "12-1".
            builder.append(String.valueOf(b));
        }

        return builder.toString();
    }

    /**
     * 两个byte相加计算长度
     *
     * @param high the high byte
     * @param low  the low byte
     * @return the int
     */
    public static int calculateLength(byte high, byte low) {

        // Both bytes are read unsigned, high first: (0x01, 0x02) gives 258 and (0xFF, 0xFF) gives
        // 65535.
        int temp1 = (high & 0xFF) * 256;
        int temp2 = (low & 0xFF);

        return temp1 + temp2;
    }

    /**
     * 卡号的显示隐藏
     */
    public static String cardNumberHide(String cardNo, int emptyCount) {

        // Only values longer than 10 characters are masked. The first 6 and last 4 are kept, with
        // emptyCount stars between them regardless of how many characters are hidden; e.g.
        // "1234567890123456" with 6 gives "123456******3456".
        if (cardNo.length() > 10) {
            String head = cardNo.substring(0, 6);
            String allEmpty = "";
            for (int i = 0; i < emptyCount; i++) {
                allEmpty += "*";
            }
            String lastfour = cardNo.substring(cardNo.length() - 4);

            cardNo = head + allEmpty + lastfour;
        }
        return cardNo;
    }

    /**
     * 获取长度
     */
    public static int getPadCount(int dataLen, int align) {
        int padCount = 0;
        // e.g. dataLen 13 with align 8 gives 3, and 16 gives 0. An align of 0 throws
        // ArithmeticException.
        int z = dataLen % align;

        if (z == 0) {
            padCount = 0;
        } else {
            padCount = align - z;
        }
        return padCount;
    }

    /**
     * 16进制字符串转byte数组
     */
    public static byte[] hexStringToByte(String hex) {
        // Reads two characters per byte after upper-casing. An odd final character is ignored;
        // e.g. "0a1" gives {0x0A}.
        int len = (hex.length() / 2);
        byte[] result = new byte[len];
        char[] achar = hex.toUpperCase().toCharArray();
        for (int i = 0; i < len; i++) {
            int pos = i * 2;
            result[i] = (byte) (toByte(achar[pos]) << 4 | toByte(achar[pos + 1]));
        }

        return result;
    }

    /**
     * 判断String是否包含大写字母
     */
    public static int indexOfFirstUppercase(String src) {
        int pos = -1;
        for (int i = 0; i < src.length(); i++) {
            char ch = src.charAt(i);
            String str = String.valueOf(ch);
            // Tests each character on its own and returns the first match's index; e.g. "aBc"
            // gives 1. Returns -1 if no character qualifies.
            if (StringUtils.isAllUpperCase(str)) {
                pos = i;
                break;
            }
        }
        return pos;
    }

    /**
     * 按指定长度和字节序转换为字节数组
     */
    public static byte[] intToHex(int value, int length, boolean lowPre) {

        // With lowPre true the least significant byte comes first: value 0x1234, length 2 gives
        // {0x34, 0x12}, and false gives {0x12, 0x34}. A length below 4 drops the high bytes.
        byte[] dist = new byte[length];
        for (int i = 0; i < length; i++) {
            int k = length - 1 - i;
            if (lowPre)
                k = i;
            dist[i] = (byte) (value >> (k * 8) & 0xFF);
        }
        return dist;
    }

    /**
     * 转字节
     */
    public static byte intToOneBytes(int h) {
        // Keeps the low 8 bits, so 300 gives 44.
        return (byte) (h & 0xFF);
    }

    /**
     * 转字节
     */
    public static byte[] intToTwoBytes(int h) {
        // Big-endian low 16 bits: 0x1234 gives {0x12, 0x34}. Bits above 15 are dropped.
        return new byte[]{(byte) ((h & 0xFF00) >> 8), (byte) (h & 0xFF)};
    }

    /**
     * int转换byte
     */
    public static byte[] intsToBytes(int[] ints) {
        byte[] bytes = new byte[ints.length];

        for (int i = 0; i < ints.length; i++) {
            // Each int keeps only its low 8 bits; e.g. 256 becomes 0.
            bytes[i] = (byte) ints[i];
        }

        return bytes;
    }

    /**
     * 转成Byte数组
     */
    public static byte[] listToByteArray(List<Byte> list) {
        byte[] b = new byte[list.size()];
        for (int i = 0; i < list.size(); i++) {
            // Unboxing a null element throws NullPointerException.
            b[i] = list.get(i);
        }
        return b;
    }

    /**
     * padCenter.
     *
     * @param with              the char
     * @param len               the len
     * @param paddedLeftString  the padded left string
     * @param paddedRightString the padded right string
     * @return the string
     */
    public static String padCenter(char with, long len, String paddedLeftString, String paddedRightString) {

        int leftLength = paddedLeftString.length();
        int rightLength = paddedRightString.length();

        // Fill goes between the two strings until the total reaches len; e.g. ('.', 6, "ab", "c")
        // gives "ab...c". Strings already longer than len are just joined.
        if (leftLength + rightLength <= len) {

            for (int i = 0; i < len - (leftLength + rightLength); i++) {
                paddedLeftString += with;
            }
            return paddedLeftString + paddedRightString;
        } else {
            return paddedLeftString + paddedRightString;
        }

    }

    /**
     * padLeft.
     *
     * @param with              the char
     * @param len               the len
     * @param paddedLeftString the padded left string
     * @return the string
     */
    public static String padLeft(char with, long len, String paddedLeftString) {

        int textLength = paddedLeftString.length();

        // Fill is appended after the text, so the text stays on the left; e.g. ('0', 5, "12")
        // gives "12000". Longer text is returned unchanged.
        if (textLength <= len) {

            for (int i = 0; i < len - (textLength); i++) {
                paddedLeftString += with;
            }
            return paddedLeftString;
        } else {
            return paddedLeftString;
        }

    }

    /**
     * padRight.
     *
     * @param with              the char
     * @param len               the len
     * @param paddedRightString the padded right string
     * @return the string
     */
    public static String padRight(char with, long len, String paddedRightString) {

        int textLength = paddedRightString.length();

        // Fill is prepended, so the text ends up on the right; e.g. ('0', 5, "12") gives "00012".
        // Longer text is returned unchanged.
        if (textLength <= len) {
            for (int i = 0; i < len - (textLength); i++) {
                paddedRightString = with + paddedRightString;
            }
            return paddedRightString;
        } else {
            return paddedRightString;
        }
    }

    /**
     * 图像尺寸大小确定了显示格式
     */
    private static Drawable resizeImage(Bitmap bitmap, int w, int h) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The two axes scale independently, so the result is exactly w by h and the aspect ratio
        // can change; e.g. 100x50 to 200x200 scales by 2 and 4.
        float scaleWidth = ((float) w) / width;
        float scaleHeight = ((float) h) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height,
                matrix, true);
        return new BitmapDrawable(resizedBitmap);
    }

    /**
     * 图片的显示格式确定
     */
    public static void setImageView(Resources res, int resourceId,
                                    ImageView imageview, int w, int h) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // BitmapFactory treats an inSampleSize of 0 like 1, so the resource is decoded at full
        // size before resizing.
        opt.inSampleSize = 0;
        Bitmap bmp = BitmapFactory.decodeResource(res, resourceId, opt);
        Drawable drawable = resizeImage(bmp, w, h);
        imageview.setImageDrawable(drawable);
        imageview.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    /**
     * 字符只是范围在HEX内
     */
    private static byte toByte(char src) {
        // Returns the digit's value, or -1 for anything outside upper-case 0-9A-F; this is why
        // hexStringToByte upper-cases first.
        return (byte) "0123456789ABCDEF".indexOf(src);
    }

    /**
     * 交易类型标识
     */
    public static String tradeTypeToFlag(String tradeType) {

        String flag = "";

        // Matches each listed label exactly. Any other string yields "", and a null tradeType
        // throws NullPointerException.
        if (tradeType.equals("消费")) {
            flag = "SA";
        } else if (tradeType.equals("退货")) {
            flag = "RE";
        } else if (tradeType.equals("消费撤销")) {
            flag = "VI";
        } else if (tradeType.equals("预授权")) {
            flag = "PA";
        } else if (tradeType.equals("预授权完成")) {
            flag = "AS";
        } else if (tradeType.equals("预授权完成通知")) {
            flag = "PCN";
        } else if (tradeType.equals("预授权撤销")) {
            flag = "PW";
        } else if (tradeType.equals("预授权完成撤销")) {
            flag = "PCW";
        } else if (tradeType.equals("购买彩票")) {
            flag = "LS";
        } else if (tradeType.equals("信用卡还款")) {
            flag = "EP";
        } else if (tradeType.equals("账户充值")) {
            flag = "AR";
        } else if (tradeType.equals("账户提现")) {
            flag = "AT";
        } else if (tradeType.equals("卡卡转账")) {
            flag = "TF";
        } else if (tradeType.equals("手机充值")) {
            flag = "TU";
        }

        return flag;
    }

    /**
     * 删除左边指定的字符
     */
    public static String trimLeft(String src, char trimChar) {
        String result = src;
        // An empty or null src is returned as is.
        if (StringUtils.isEmpty(src)) {

        } else {
            // Counts leading trimChar characters; e.g. '0' on "00120" gives "120". A string made
            // only of trimChar gives "".
            int pos = 0;
            for (int i = 0; i < src.length(); i++) {
                if (src.charAt(i) == trimChar) {
                    pos++;
                } else {
                    break;
                }
            }

            result = src.substring(pos, src.length());
        }
        return result;
    }

    /**
     * 数组的删减
     */
    public static byte[] trim(byte[] s, byte data) {
        byte[] result = null;
        int start = 0;
        int end = s.length - 1;

        // Each pass drops a matching byte from either end and stops once neither end matches; e.g.
        // {0, 1, 0, 0} with 0 gives {1}.
        while (start <= end) {

            if (s[start] == data || s[end] == data) {
            } else {
                break;
            }

            if (s[start] == data) {
                start++;
            }

            if (s[end] == data) {
                end--;
            }

        }

        // When every byte matches, the last pass can leave end two below start. For example, a
        // single matching byte ends with start 1 and end -1, so Math.max keeps the length at 0. An
        // empty array also gives an empty result.
        result = new byte[Math.max(end - start + 1, 0)];
        System.arraycopy(s, start, result, 0, result.length);

        return result;
    }

    /**
     * 删除右边指定的字符
     */
    public static String trimRight(String src, char trimChar) {
        String result = src;
        if (StringUtils.isEmpty(src)) {

        } else {
            // pos ends at the last kept index, or at -1 when every character is trimChar; e.g.
            // "1200" with '0' gives "12" and "00" gives "".
            int pos = src.length() - 1;
            for (int i = src.length() - 1; i >= 0; i--) {
                if (src.charAt(i) == trimChar) {
                    pos--;
                } else {
                    break;
                }
            }

            if (pos == -1) {
                result = "";
            } else {
                pos = pos + 1;
                result = src.substring(0, pos);
            }

        }
        return result;
    }

    /**
     * 删除数组的末尾
     */
    public static byte[] trimRight(byte[] s, byte data) {
        byte[] b = new byte[0];
        // Uses the same backward scan as the String form. An empty array, or one made only of
        // data, gives a zero-length array.
        int pos = s.length - 1;
        for (int i = s.length - 1; i >= 0; i--) {
            if (s[i] == data) {
                pos--;
            } else {
                break;
            }
        }
        if (pos >= 0) {
            b = new byte[pos + 1];
            System.arraycopy(s, 0, b, 0, pos + 1);
        }
        return b;
    }

    /**
     * 数组的解压缩形态
     */
    public static byte[] uncompress(byte[] src) {
        byte[] result = new byte[src.length * 2];
        int count = 0;

        for (byte b : src) {
            // Splits each byte into its high and low nibble, so the result is twice as long; e.g.
            // {0x3A} gives {0x03, 0x0A}.
            result[count++] = (byte) ((b & 0xFF) / 16);
            result[count++] = (byte) ((b & 0xFF) % 16);
        }
        return result;
    }
}
