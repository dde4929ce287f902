package com.dralero.bluetooth.common.listener;

import com.dralero.bluetooth.core.listener.base.IErrorListener;

/**
 * <p>描述：密码键盘监听事件
 * </p>
 */

public interface IPinListener extends IErrorListener {


    /**
     * onGetInputPin, 获取pinBlock的返回信息
     */
    void onGetInputPin(byte[] pinBlock, byte[] encryptRandom);

    /**
     * 用户点击了取消按钮
     */
    void onInputPinCancel();

    /**
     * 用户点击了确定按钮，但是PIN为空
     */
    void onInputPinEmpty();

    /**
     * 输入密码超时
     */
    void onInputPinTimeout();

    /**
     * onWaitForInputPin, 等待输入密码
     */
    void onWaitForInputPin();
}
