/*
 * Holds the two-byte command codes that the controllers pass as the first argument of send, one
 * shared static array per command. The existing comments group them by first byte, e.g. 0x04 for
 * PIN entry and 0x05 for PBOC transactions, and a controller's response handling depends on which
 * of these it sent last.
 */
package com.dralero.bluetooth.common;

/**
 * 命令
 */
public final class Command {

    /**
     * 获取版本信息
     */
    public final static byte[] VERSION = new byte[]{0x01, 0x01};

    /**
     * 设备重置
     */
    public final static byte[] RESET = new byte[]{0x01, 0x07};

    /**
     * PSAM卡终端验证代码
     */
    public final static byte[] PSAM_TERMINAL = new byte[]{0x01, 0x0D};

    /**
     * 电池电量
     */
    public final static byte[] BATTERY = new byte[]{0x01, 0x0E};

    /**
     * 计算MAC
     */
    public final static byte[] CAL_MAC = new byte[]{0x02, 0x03};

    /**
     * 选择卡槽
     */
    public final static byte[] OPEN_CARD_READER = new byte[]{0x03, 0x04};
    /**
     * 获取刷卡磁道信息
     */
    public final static byte[] TRADE_DATA = new byte[]{0x03, 0x05};

    /**
     * PBOC交易
     */
    public final static byte[] PBOC = new byte[]{0x05, 0x03};

    /**
     * 获取交易结果
     */
    public final static byte[] PBOC_RESULT = new byte[]{0x05, 0x05};

    /**
     * 结束交易
     */
    public final static byte[] END_PBOC = new byte[]{0x05, 0x09};

    /**
     * QPBOC交易
     */
    public final static byte[] QPBOC = new byte[]{0x05, 0x0E};

    /**
     * 获取qpboc交易结果
     */
    public final static byte[] QPBOC_RESULT = new byte[]{0x05, 0x10};

    /**
     * 获取密码输入结果
     */
    public final static byte[] READ_INPUT_PIN_RESULT = new byte[]{0x04, 0x05};

    /**
     * 输入密码
     */
    public final static byte[] INPUT_PIN = new byte[]{0x04, 0x07};

    /**
     * 终端显示
     */
    public final static byte[] TERMINAL_DISPLAY = new byte[]{0x07, 0x01};

    /**
     * The private constructor keeps the class a holder of constants only.
     */
    private Command() {
    }
}
