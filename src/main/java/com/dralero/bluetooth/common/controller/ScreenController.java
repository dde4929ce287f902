/*
 * Shows up to three text lines (line2, line3, line4) on the terminal. terminalDisplay encodes each
 * line as an offset byte, a length byte and its GBK bytes, or two zero bytes when the line is
 * empty, appends the timeout byte and sends Command.TERMINAL_DISPLAY. Once that has been sent, any
 * response calls onScreenDisplay on the listener.
 */
package com.dralero.bluetooth.common.controller;

import android.content.Context;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dralero.bluetooth.common.Command;
import com.dralero.bluetooth.common.listener.IScreenListener;
import com.dralero.bluetooth.core.controller.BaseController;
import com.dralero.bluetooth.core.controller.constants.WaitEnum;
import com.dralero.bluetooth.ibridge.BluetoothIBridgeDevice;
import com.dralero.bluetooth.model.Respond;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * 终端显控添加
 */
public class ScreenController extends BaseController<IScreenListener> {
    private static final int TYPE_TERMINAL_DISPLAY = 1;
    private int type;

    public ScreenController(@NonNull Context context) {
        super(context);
    }

    public boolean terminalDisplay(
            @IntRange(from = 0, to = 20) int line2Offset, String line2,
            @IntRange(from = 0, to = 20) int line3Offset, String line3,
            @IntRange(from = 0, to = 20) int line4Offset, String line4,
            @IntRange(from = 0) int timeout) throws IOException, UnsupportedEncodingException {
        boolean result = false;
        // Only when wait is FREE; otherwise false is returned and nothing is sent.
        if (wait == WaitEnum.FREE) {
            ByteArrayOutputStream temp = new ByteArrayOutputStream();

            if (TextUtils.isEmpty(line2)) {
                temp.write(0);
                temp.write(0);
            } else {
                // GBK uses one byte per ASCII character and two per Chinese character, e.g. "OK"
                // at offset 3 becomes 03 02 4F 4B; the length is written as one byte, so only its
                // low 8 bits are kept.
                byte[] bytes_line2 = line2.getBytes("GBK");
                temp.write(line2Offset);
                temp.write(bytes_line2.length);
                temp.write(bytes_line2);
            }

            if (TextUtils.isEmpty(line3)) {
                temp.write(0);
                temp.write(0);
            } else {
                byte[] bytes_line3 = line3.getBytes("GBK");
                temp.write(line3Offset);
                temp.write(bytes_line3.length);
                temp.write(bytes_line3);
            }

            if (TextUtils.isEmpty(line4)) {
                temp.write(0);
                temp.write(0);
            } else {
                byte[] bytes_line4 = line4.getBytes("GBK");
                temp.write(line4Offset);
                temp.write(bytes_line4.length);
                temp.write(bytes_line4);
            }

            // The timeout is a single byte too, so values above 255 keep only their low 8 bits.
            temp.write(timeout);

            // type is set before sending and never reset, so onDataReceived treats each later
            // response as a display acknowledgement.
            type = TYPE_TERMINAL_DISPLAY;
            result = send(Command.TERMINAL_DISPLAY, temp.toByteArray());
            if (result) {
                setTimeoutTimer();
            }
            temp.close();
        }
        return result;
    }

    @Override
    public void onDataReceived(BluetoothIBridgeDevice device, Respond respond) {
        super.onDataReceived(device, respond);
        if (type == TYPE_TERMINAL_DISPLAY) {
            parseTerminalDisplay();
        }
    }

    /**
     * The response content is not read; only the callback fires.
     */
    protected void parseTerminalDisplay() {
        if (baseListener != null) {
            baseListener.onScreenDisplay();
        }
    }
}
