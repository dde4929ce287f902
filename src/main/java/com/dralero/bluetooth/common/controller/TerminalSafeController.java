/*
 * Asks the terminal to compute a MAC over caller data. calMac packs random bytes, a reserved zero
 * byte, a length field and the data into one CAL_MAC command, tags type and starts the timeout
 * timer on a successful send; onDataReceived then hands the raw reply bytes to the listener while
 * that tag is set.
 */
package com.dralero.bluetooth.common.controller;

import android.content.Context;
import android.support.annotation.NonNull;

import com.dralero.bluetooth.common.Command;
import com.dralero.bluetooth.common.listener.ITerminalSafeListener;
import com.dralero.bluetooth.core.controller.BaseController;
import com.dralero.bluetooth.core.controller.constants.WaitEnum;
import com.dralero.bluetooth.ibridge.BluetoothIBridgeDevice;
import com.dralero.bluetooth.model.Respond;
import com.dralero.util.HexUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 安全传输控制器（MAC传输）
 */

public class TerminalSafeController extends BaseController<ITerminalSafeListener> {

    /** 计算MAC */
    private static final int TYPE_CAL_MAC = 1;
    private int type;

    public TerminalSafeController(@NonNull Context context) {
        super(context);
    }

    /**
     * 计算MAC
     * @return
     * @throws IOException
     */
    public boolean calMac(byte[] random, byte[] datas) throws IOException {

        boolean result = false;
        if(wait != WaitEnum.FREE) {
            // 非空闲时，直接返回发送失败
            return false;
        }
        /*
        $random	5A	8	1	否真随机数
        $mac_begin	71	1	1	否保留字节
        $mac_datalen	6D	1-2	1	否MAC数据长度，BER-TLV
        $mac_data	6E	0-8176	1	否MAC完整数据
         */
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Field order matters to the terminal: the random value as the table above lists, one
        // reserved 0x00, the data length as encoded by HexUtil.toHexLen, then the data itself.
        baos.write(random);
        baos.write((byte)0);
        baos.write(HexUtil.toHexLen(datas.length));
        baos.write(datas);

        type = TYPE_CAL_MAC;
        result = send(Command.CAL_MAC, baos.toByteArray());

        if(result) {
            setTimeoutTimer();
        }

        baos.close();

        return result;
    }

    @Override
    public void onDataReceived(BluetoothIBridgeDevice device, Respond respond) {
        super.onDataReceived(device, respond);
        if(type == TYPE_CAL_MAC)
            parseCalMac(respond.getContent());

    }

    /**
     * 解析MAC结果
     * @param macs
     */
    protected void parseCalMac(byte[] macs) {
        // The reply content is passed through unparsed as the MAC bytes.
        if(baseListener != null) baseListener.onGetMac(macs);
    }

}
