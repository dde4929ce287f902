/*
 * Drives PIN entry on the device. startInputPin builds the request and, once it is sent, registers
 * a receiver for the CMD_ACTION_0402 status broadcast and sets the device timeout; the
 * acknowledgement moves wait to WAIT_INPUT_PIN and calls onWaitForInputPin. The status receiver
 * sets wait back to FREE and either reads the PIN result, whose response onDataReceived hands to
 * parseReadInputPinResult, or reports empty, cancel or timeout. type records the last command so
 * each response is read the right way.
 */
package com.dralero.bluetooth.common.controller;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;

import com.dralero.bluetooth.common.Command;
import com.dralero.bluetooth.common.listener.IPinListener;
import com.dralero.bluetooth.core.controller.BaseController;
import com.dralero.bluetooth.core.controller.constants.WaitEnum;
import com.dralero.bluetooth.ibridge.BluetoothIBridgeDevice;
import com.dralero.bluetooth.model.Respond;
import com.dralero.bluetooth.receive.CMDParseReceiver;
import com.dralero.util.HexUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 输入密码
 */
public class PinController extends BaseController<IPinListener> {
    private final static int INPUT_PIN = 1;
    private final static int READ_INPUT_PIN_RESLUT = 2;

    public PinController(@NonNull Context context) {
        super(context);
    }

    private int type;

    /** 输密结果的接收器，再次输密前注销未收到结果的上一个 */
    private InputPinResultResport inputPinResultReceiver;

    public boolean startInputPin(int timeout, String waitMoney) throws IOException {
        boolean result = false;
        // Only when wait is FREE; otherwise false is returned and nothing is sent.
        if (wait == WaitEnum.FREE) {
            ByteArrayOutputStream temp = new ByteArrayOutputStream();
            // Payload: eight 0xFF bytes, timeout, 0x06, 0x06, ten ASCII spaces, the amount bytes
            // from waitMoney's hex text, then two zero bytes.
            byte[] bs = new byte[]{(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};
            temp.write(bs);
            // write(int) keeps only the low 8 bits, so a timeout of 300 is sent as 44.
            temp.write(timeout);
            temp.write(0x06);
            temp.write(0x06);
            byte[] spaces = new byte[]{0x20, 0x20, 0x20, 0x20, 0x20, 0x20, 0x20, 0x20, 0x20, 0x20};
            temp.write(spaces);
            byte[] bytes = HexUtil.hexStr2Bytes(waitMoney);
            temp.write(bytes);
            temp.write(0x00);
            temp.write(0x00);

            type = INPUT_PIN;
            result = send(Command.INPUT_PIN, temp.toByteArray());
            if (result) {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(inputPinResultReceiver);
                inputPinResultReceiver = new InputPinResultResport();
                LocalBroadcastManager
                        .getInstance(context)
                        .registerReceiver(inputPinResultReceiver, new IntentFilter("CMD_ACTION_0402"));
                // The caller's timeout goes to the inherited setTimeOut rather than to
                // setTimeoutTimer, which the other commands use.
                setTimeOut(timeout);
            }
            temp.close();
        }


        return result;
    }

    public boolean readInputPinResult() throws IOException {
        // No wait check: the status receiver calls this right after setting wait to FREE.
        type = READ_INPUT_PIN_RESLUT;
        boolean result = send(Command.READ_INPUT_PIN_RESULT, null);
        if (result) {
            setTimeoutTimer();
        }
        return result;
    }

    /**
     * params needs at least 17 bytes: bytes 0-7 are the encrypted random, byte 8 is skipped and
     * bytes 9-16 are the PIN block, which the listener receives first.
     */
    protected void parseReadInputPinResult(byte[] params) {
        byte[] encryptRandom = new byte[8];
        System.arraycopy(params, 0, encryptRandom, 0, 8);
        byte[] pinBlock = new byte[8];
        System.arraycopy(params, 9, pinBlock, 0, 8);
        if (baseListener != null) {
            baseListener.onGetInputPin(pinBlock, encryptRandom);
        }
    }

    @Override
    public void onDataReceived(BluetoothIBridgeDevice device, Respond respond) {
        super.onDataReceived(device, respond);
        switch (type) {
            case INPUT_PIN:
                // The controller stays busy until the status broadcast arrives, so commands gated
                // on FREE are refused meanwhile.
                wait = WaitEnum.WAIT_INPUT_PIN;
                if (baseListener != null) {
                    baseListener.onWaitForInputPin();
                }
                break;
            case READ_INPUT_PIN_RESLUT:
                parseReadInputPinResult(respond.getContent());
                break;
            default:
                break;
        }
    }

    private class InputPinResultResport extends CMDParseReceiver {

        @Override
        public void onReceive(Context context, Intent intent, byte[] params, int paramLen) {
            // wait is freed first, whatever the status turns out to be.
            wait = WaitEnum.FREE;
            if (paramLen != 0) {
                // 0 reads the result; 1, 2 and 3 map to empty, cancel and timeout; any other value
                // produces no callback.
                switch (params[0]) {
                    case 0:
                        try {
                            readInputPinResult();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 1:
                        if (baseListener != null) {
                            baseListener.onInputPinEmpty();
                        }
                        break;
                    case 2:
                        if (baseListener != null) {
                            baseListener.onInputPinCancel();
                        }
                        break;
                    case 3:
                        if (baseListener != null) {
                            baseListener.onInputPinTimeout();
                        }
                        break;
                }
            } else {
                // An empty payload is reported as a timeout.
                if (baseListener != null) {
                    baseListener.onInputPinTimeout();
                }
            }
        }
    }
}
