/*
 * Maps numeric status codes from Bluetooth replies to named statuses with Chinese messages. The
 * first group is OK plus 0x01 to 0x0F. The second group reuses 0x01 to 0x0F with other meanings,
 * so a code alone is ambiguous and valueOf needs a selector to pick the group.
 */
package com.dralero.bluetooth.model;

/**
 * 蓝牙命令返回状态码
 */

public enum RespondStatus {
    OK(0, "处理成功"),
    COMMAND_NO_SUPPORT(0x01, "指令码不支持"),
    ERROR_PARAM(0x02, "参数错误"),
    ERROR_PARAM_LEN(0x03, "可变数据域长度错误"),
    ERROR_FRAME(0x04, "帧格式错误"),
    ERROR_LRC(0x05, "LRC 交易失败"),
    ERROR_OTHER(0x06, "其他"),
    TIMEOUT(0x07, "超时"),
    ERROR_STATUS(0x08, "返回当前状态"),
    ERROR_NO_COMPLETION(0x09, "接收报文不完整"),
    ERROR_LEN(0x0A, "报文的长度比实际数据长度短"),
    ERROR_VERIFY(0x0B, "校验和错误"),
    ERROR_HEAD_FORMAT(0x0C, "包头格式出错"),
    ERROR_CMD_NO_FIT(0x0D, "命令不匹配"),
    ERROR_LASTER_FORMAT(0x0E, "结束符不匹配"),
    ERROR_PACKAGER_ID(0x0F, "包序号不匹配"),

    /**
     * These codes overlap those of the first group, so getStatus alone does not identify a
     * constant; only lookup by name is unambiguous.
     */
    ERROR_MAIN_KEY(0x01, "主密钥不存在"),
    ERROR_WORK_KEY(0x02, "工作密钥不存在"),
    ERROR_CHECKVALUE(0x03, "CHECKVALUE错误"),
    ERROR_PARAM2(0x04, "参数错误"),
    ERROR_VAR_LEN(0x05, "可变数据域长度错误"),
    ERROR_FRAME2(0x06, "帧格式错误"),
    ERROR_RUN(0x07, "执行异常"),
    ERROR_DATABASE(0x08, "数据库操作失败"),
    ERROR_PRINT(0x09, "无打印机"),
    ERROR_UNKNOWN(0x0A, "未知指令"),
    ERROR_LRC2(0x0B, "LRC校验失败"),
    ERROR_TIME_OUT(0x0C, "交易超时"),
    ERROR_OTHER2(0x0D, "其它"),
    ERROR_LOCK(0x0E, "终端锁机"),
    ERROR_PARAM_UNSUPPORT(0x0F, "暂不支持该参数"),;

    private int status;
    private String msg;


    RespondStatus(int code, String msg) {
        this.status = code;
        this.msg = msg;
    }

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * Picks the group by packageStatus, 0 for the first and 1 for the second, then scans that list
     * for a matching code. For example, valueOf(0x02, 1) returns ERROR_WORK_KEY, while
     * valueOf(0x02, 0) returns ERROR_PARAM. OK and the first group's codes from 0x09 up are in
     * neither scan list.
     */
    public static RespondStatus valueOf(int status, int packageStatus) {
        if (packageStatus == 0) {
            for (RespondStatus e : new RespondStatus[]{
                    COMMAND_NO_SUPPORT,
                    ERROR_PARAM,
                    ERROR_PARAM_LEN,
                    ERROR_FRAME,
                    ERROR_LRC,
                    ERROR_OTHER,
                    TIMEOUT,
                    ERROR_STATUS
            }) {
                if (e.getStatus() == status) {
                    return e;
                }
            }
        } else if (packageStatus == 1) {
            for (RespondStatus e : new RespondStatus[]{
                    ERROR_MAIN_KEY,
                    ERROR_WORK_KEY,
                    ERROR_CHECKVALUE,
                    ERROR_PARAM2,
                    ERROR_VAR_LEN,
                    ERROR_FRAME2,
                    ERROR_RUN,
                    ERROR_DATABASE,
                    ERROR_PRINT,
                    ERROR_UNKNOWN,
                    ERROR_LRC2,
                    ERROR_TIME_OUT,
                    ERROR_OTHER2,
                    ERROR_LOCK,
                    ERROR_PARAM_UNSUPPORT,
            }) {
                if (e.getStatus() == status) {
                    return e;
                }
            }
        }

        // Reached for any other packageStatus or any unmatched code, 0 included, so callers get
        // ERROR_OTHER and never null.
        return ERROR_OTHER;
    }
}
