/*
 * The five kinds of failure: open, close, read, write, data.
 */
package com.zallalin.device.bluetooth2;

/**
 * 设备操作的错误类型
 */
public enum ErrorType {
    Open, Close, Read, Write, Data
}
