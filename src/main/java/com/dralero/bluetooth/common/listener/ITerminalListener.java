package com.dralero.bluetooth.common.listener;

import com.dralero.bluetooth.common.model.Version;
import com.dralero.bluetooth.core.listener.base.IErrorListener;

/**
 * Callbacks for terminal info, version and reset commands. Errors and timeouts arrive through the
 * inherited IErrorListener methods.
 */
public interface ITerminalListener extends IErrorListener {

    /**
     * 返回获取设备信息的结果
     *
     * @param res 返回结果
     */
    void onGetPSAMAndTerminal(String res);

    /**
     * 版本信息
     *
     * @param sdkVersion 返回的版本数据
     */
    void onGetVersion(Version sdkVersion);

    /**
     * 重置终端的回调
     */
    void onReset();
}
