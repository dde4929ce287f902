/*
 * Screen display callback; failures arrive through inherited IErrorListener callbacks.
 */
package com.dralero.bluetooth.common.listener;

import com.dralero.bluetooth.core.listener.base.IErrorListener;

public interface IScreenListener extends IErrorListener {

    /**
     * 显示文本
     */
    void onScreenDisplay();
}
