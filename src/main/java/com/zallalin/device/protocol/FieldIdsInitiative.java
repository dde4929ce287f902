package com.zallalin.device.protocol;

/**
 * 数据包消息头中各数据域的标签。
 */
public class FieldIdsInitiative {

    /** 通信协议版本(十进制文本) */
    public static final int PROTOCOL_VERSION = 0x01;

    /** 加密方式(1字节) */
    public static final int ENCRYPT_METHOD = 0x02;

    /** 项目名称 */
    public static final int PROJECT_NAME = 0x03;

    /** 项目编号(ASCII) */
    public static final int PROJECT_CODE = 0x04;

    /** 产品名称(ASCII) */
    public static final int PRODUCT_NAME = 0x05;

    /** 随机种子 */
    public static final int RANDOM_SEED = 0x06;

    /** 密钥版本(BCD) */
    public static final int CIPHER_KEY_VERSION = 0x07;

}
