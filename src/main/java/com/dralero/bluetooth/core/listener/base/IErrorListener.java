package com.dralero.bluetooth.core.listener.base;

/**
 * handle 超时指令超时
 * 
 * 
 */
public interface IErrorListener {
    /**
     * 超时操作
     */
    void onTimeout();

    /**
     * 指令响应失败后
     *
     * @param commandId
     * @param commandName
     */
    void onError(int commandId, String commandName);
}
