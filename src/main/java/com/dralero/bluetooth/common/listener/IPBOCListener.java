package com.dralero.bluetooth.common.listener;

import com.dralero.bluetooth.core.listener.base.IErrorListener;

/**
 * <p>描述：点C操作过程监听事件</p>
 */
public interface IPBOCListener extends IErrorListener {

    /**
     * 等待进行点C结果
     */
    void onWaitForPBOCResult();

    /**
     * PBOC过程未执行完成
     */
    void onEndPBOC();

    /**
     * 发生错误
     */
    void onPBOCError();

    /**
     * PBOC结果
     *
     * @param res PBOC结果
     */
    void onPBOCResult(String res);
}
