/*
 * A base broadcast receiver that unpacks a command result from an Intent and passes it to a
 * subclass callback. By default it unregisters itself from the local broadcast manager on its
 * first delivery.
 */
package com.dralero.bluetooth.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.dralero.bluetooth.core.controller.constants.Constants;

public abstract class CMDParseReceiver extends BroadcastReceiver {

    private boolean unReg;
    public CMDParseReceiver() {
        this(true);
    }

    public CMDParseReceiver(boolean unReg) {
        this.unReg = unReg;
    }


    @Override
    public final void onReceive(Context context, Intent intent) {
        // Unregistering before dispatch makes a default instance one-shot; pass false to the
        // constructor to keep receiving.
        if (unReg){
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
        }

        if (intent.hasExtra(Constants.PARAMS)){
            byte[] params =  intent.getByteArrayExtra(Constants.PARAMS);

            onReceive(context, intent, params, params.length);
        }else if (intent.hasExtra(Constants.ALL_PARAMS)){
            onReceive(context, intent, null, 0);
        }
    }

    /**
     * 接收到结果
     * @param context
     * @param intent
     * @param data  返回的数据
     * @param len   数据长度
     */
    public abstract void onReceive(Context context, Intent intent, byte[] data, int len);
}
