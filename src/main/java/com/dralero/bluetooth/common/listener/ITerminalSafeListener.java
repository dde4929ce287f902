package com.dralero.bluetooth.common.listener;

import com.dralero.bluetooth.core.listener.base.IErrorListener;

/**
 * <p>描述：终端安全监听事件</p>
 */
public interface ITerminalSafeListener extends IErrorListener {

    /**
     * 获取MAC或者Tag31
     *
     * @param encryptBytes 加密数据
     */
    void onGetMac(byte[] encryptBytes);
}
