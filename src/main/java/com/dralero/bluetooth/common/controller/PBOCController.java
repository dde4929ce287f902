/*
 * Runs a PBOC or QPBOC card transaction through send from BaseController. startPBOC or startQPBOC
 * sends the amount as TLV data and registers a local broadcast receiver for the device's status
 * notice; a status of 0 makes the receiver request the result, while any other or empty status
 * reports onPBOCError and ends the transaction with code 1. The type field records the last
 * command sent, and onDataReceived uses it to decide how the next response is read.
 * parsePBOCResult unpacks the result bytes into JSON for the listener.
 */
package com.dralero.bluetooth.common.controller;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSONObject;
import com.dralero.bluetooth.common.Command;
import com.dralero.bluetooth.common.listener.IPBOCListener;
import com.dralero.bluetooth.core.controller.BaseController;
import com.dralero.bluetooth.core.controller.constants.WaitEnum;
import com.dralero.bluetooth.ibridge.BluetoothIBridgeDevice;
import com.dralero.bluetooth.model.Respond;
import com.dralero.bluetooth.receive.CMDParseReceiver;
import com.dralero.util.HexUtil;
import com.dralero.util.TlvUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * pboc交易
 */
public class PBOCController extends BaseController<IPBOCListener> {
    /**
     * Values for type, naming the last command sent so onDataReceived can interpret its response.
     */
    private final static int PBOC = 1;
    private final static int END = 2;
    private final static int READ_PBOC_RESULT = 3;
    private final static int QPBOC = 4;
    private final static int READ_QPBOC_RESULT = 5;


    public PBOCController(@NonNull Context context) {
        super(context);
    }


    /**
     * Set just before each send and never cleared, so a response is handled according to the most
     * recent command.
     */
    private int type;

    /** 交易结果的接收器，下一笔交易开始前注销未收到结果的上一个 */
    private PBOCResultReceiver pbocResultReceiver;
    private QPBOCResultReceiver qpbocResultReceiver;

    /**
     * 生成请求的参数
     *
     * @param money 交易金额
     * @return byte[] PBOC交易请求参数
     */
    protected byte[] buildPBOCReqDatas(String money) {
        // The money string goes into tag 9F02 as given, so it should follow the same twelve-digit
        // form as the 9F03 value below.
        Map<String, String> map = new HashMap<>();

        //交易金额, Amount Authorised
        map.put("9F02", money);

        //Amount Other
        map.put("9F03", "000000000000");

        //交易类型, Transaction Type
        map.put("9C", "00");

        map.put("DF7C", "01");

        map.put("DF71", "06");
        map.put("DF72", "01");
        map.put("DF73", "00");

        // TlvUtil turns the map into the request bytes; the same request serves both PBOC and
        // QPBOC.
        return TlvUtil.mapToTlv(map);
    }

    /**
     * pboc交易
     *
     * @param money
     * @return
     * @throws IOException
     */
    public boolean startPBOC(String money) throws IOException {
        boolean result = false;
        // A transaction starts only when wait is FREE or WAIT_SWIPER_COMPELETE; otherwise false is
        // returned and nothing is sent.
        if (wait == WaitEnum.FREE || wait == WaitEnum.WAIT_SWIPER_COMPELETE) {
            byte[] datas = buildPBOCReqDatas(money);
            type = PBOC;
            result = send(Command.PBOC, datas);
            if (result) {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(pbocResultReceiver);
                pbocResultReceiver = new PBOCResultReceiver();
                // The device's status arrives as a CMD_ACTION_0504 broadcast, handled by
                // PBOCResultReceiver.
                LocalBroadcastManager
                        .getInstance(context)
                        .registerReceiver(pbocResultReceiver, new IntentFilter("CMD_ACTION_0504"));
                // The timeout is armed only after a successful send.
                setTimeoutTimer();
            }
        }

        return result;
    }


    /**
     * qpboc交易
     *
     * @param money
     * @return
     * @throws IOException
     */
    public boolean startQPBOC(String money) throws IOException {
        boolean result = false;
        if (wait == WaitEnum.FREE || wait == WaitEnum.WAIT_SWIPER_COMPELETE) {
            byte[] datas = buildPBOCReqDatas(money);
            type = QPBOC;
            result = send(Command.QPBOC, datas);
            if (result) {
                // Same flow as startPBOC but with the CMD_ACTION_050F broadcast; onDataReceived
                // has no QPBOC case, so the acknowledgement itself triggers no callback.
                LocalBroadcastManager.getInstance(context).unregisterReceiver(qpbocResultReceiver);
                qpbocResultReceiver = new QPBOCResultReceiver();
                LocalBroadcastManager
                        .getInstance(context)
                        .registerReceiver(qpbocResultReceiver, new IntentFilter("CMD_ACTION_050F"));
                setTimeoutTimer();
            }
        }

        return result;
    }

    public boolean readPBOCResult() throws IOException {
        boolean result = false;
        // The result is requested only when wait is FREE; otherwise false is returned and nothing
        // is sent.
        if (wait == WaitEnum.FREE) {
            type = READ_PBOC_RESULT;
            result = send(Command.PBOC_RESULT, null);
            if (result) {
                setTimeoutTimer();
            }
        }
        return result;
    }

    /**
     * 结束交易
     *
     * @throws IOException
     */
    public void endPBOC(@IntRange(from = 0, to = 1) int endCode) throws IOException {
        // Not gated on wait, so error paths can end the transaction at any time; the code is sent
        // as one byte, and every error path here uses 1.
        type = END;
        boolean result = send(Command.END_PBOC, new byte[]{(byte) endCode});
        if (result) {
            setTimeoutTimer();
        }
    }

    public boolean readQPBOCResult() throws IOException {
        boolean result = false;
        if (wait == WaitEnum.FREE) {
            type = READ_QPBOC_RESULT;
            result = send(Command.QPBOC_RESULT, null);
            if (result) {
                setTimeoutTimer();
            }
        }
        return result;
    }

    @Override
    public void onDataReceived(BluetoothIBridgeDevice device, Respond respond) {
        super.onDataReceived(device, respond);
        // A PBOC acknowledgement tells the listener to wait for the status broadcast, END reports
        // onEndPBOC, and both result reads go to parsePBOCResult.
        switch (type) {
            case PBOC:
                if (baseListener != null) {
                    baseListener.onWaitForPBOCResult();
                }
                break;
            case END:
                if (baseListener != null) {
                    baseListener.onEndPBOC();
                }
                break;
            case READ_PBOC_RESULT:
                parsePBOCResult(respond.getContent());
                break;
            case READ_QPBOC_RESULT:
                parsePBOCResult(respond.getContent());
                break;
            default:
                break;
        }
    }


    /**
     * params[0] of 0 reads the QPBOC result; 1, 2, 3, any other value or an empty payload reports
     * onPBOCError and ends with code 1.
     */
    private class QPBOCResultReceiver extends CMDParseReceiver {

        @Override
        public void onReceive(Context context, Intent intent, byte[] params, int paramLen) {
            if (paramLen > 0) {
                switch (params[0]) {
                    case 0:
                        try {
                            readQPBOCResult();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 1:
                    case 2:
                    case 3:
                    default:
                        if (baseListener != null) {
                            baseListener.onPBOCError();
                        }
                        try {
                            endPBOC(1);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        break;
                }

            } else {
                if (baseListener != null) {
                    baseListener.onPBOCError();
                }
                try {
                    endPBOC(1);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same handling as QPBOCResultReceiver, except that a status of 0 reads the PBOC result.
     */
    private class PBOCResultReceiver extends CMDParseReceiver {

        @Override
        public void onReceive(Context context, Intent intent, byte[] params, int paramLen) {
            if (paramLen > 0) {
                switch (params[0]) {
                    case 0:
                        try {
                            readPBOCResult();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 1:
                    case 2:
                    case 3:
                    default:
                        if (baseListener != null) {
                            baseListener.onPBOCError();
                        }
                        try {
                            endPBOC(1);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        break;
                }

            } else {
                if (baseListener != null) {
                    baseListener.onPBOCError();
                }
                try {
                    endPBOC(1);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 解析交易结果，首字节为0或3时解析，否则结束交易
     *
     * @param params 交易结果
     */
    protected void parsePBOCResult(byte[] params) {
        // Parses only status 0 or 3 with room for the IC length field. Layout: byte 0 status, 1-8
        // random, 9-11 card serial, 12-15 expiry, 17-26 account, 27 secure PAN length L, then L
        // bytes, two IC length bytes and the IC data; byte 16 is skipped.
        if (params.length > 0 && (params[0] == 0 || params[0] == 3) && hasIcLengthField(params)) {
            JSONObject jsonObject = new JSONObject();

            byte[] bytes_random = new byte[8];
            System.arraycopy(params, 1, bytes_random, 0, 8);
            jsonObject.put("random", HexUtil.byte2HexStr(bytes_random));

            byte[] bytes_cardSerial = new byte[3];
            System.arraycopy(params, 9, bytes_cardSerial, 0, 3);
            // Serial and expiry are turned into ASCII text, while the random and account are
            // turned into hex text.
            jsonObject.put("cardSerial", HexUtil.toASCII(bytes_cardSerial));

            byte[] bytes_expireDate = new byte[4];
            System.arraycopy(params, 12, bytes_expireDate, 0, 4);
            jsonObject.put("expireDate", HexUtil.toASCII(bytes_expireDate));

            byte[] bytes_accountNo = new byte[10];
            System.arraycopy(params, 17, bytes_accountNo, 0, 10);
            String account = HexUtil.byte2HexStr(bytes_accountNo);
//防止帐号F结尾的一部分空值
            account = account.replace("F", "").replace("f", "");
            jsonObject.put("pan", account);

            // params[27] is a signed byte; hasIcLengthField already rejected values read as
            // negative and payloads shorter than 30 + L.
            int secure_pan_len = params[27];
            byte[] securePanBytes = new byte[secure_pan_len];
            System.arraycopy(params, 28, securePanBytes, 0, secure_pan_len);
            jsonObject.put("securePan", HexUtil.byte2HexStr(securePanBytes));

            // The IC length sits right after the secure PAN, e.g. L = 8 puts it at offsets 36 and
            // 37 and the IC data from 38.
            byte[] bytes_iclen = new byte[2];
            System.arraycopy(params, 28 + secure_pan_len, bytes_iclen, 0, 2);
            int iclen = 0;
            try {
                // The two bytes' hex text is parsed base 16, so 0x01 0x2C gives 300 when the text
                // is 012C; a failed parse leaves iclen at 0 and icdata empty.
                iclen = Integer.valueOf(HexUtil.byte2HexStr(bytes_iclen), 16);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            // The declared IC length must fit in the bytes after its field, e.g. with L = 8 and
            // 100 bytes in all at most 62 are allowed; otherwise the transaction ends with no
            // listener callback.
            if (iclen > params.length - 30 - secure_pan_len) {
                try {
                    endPBOC(1);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return;
            }

            if (iclen > 0) {
                byte[] bytes_icdata = new byte[iclen];
                System.arraycopy(params, 30 + secure_pan_len, bytes_icdata, 0, iclen);
                jsonObject.put("icdata", HexUtil.byte2HexStr(bytes_icdata));
            } else {
                jsonObject.put("icdata", "");
            }

            if (baseListener != null) {
                baseListener.onPBOCResult(jsonObject.toJSONString());
            }
        } else {
            // Wrong status, too short a payload or a negative L reports onPBOCError and ends with
            // code 1.
            if (baseListener != null) {
                baseListener.onPBOCError();
            }
            try {
                endPBOC(1);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Checks that byte 27 exists and that the secure PAN plus the two IC length bytes fit, e.g. L
     * = 8 needs at least 38 bytes.
     */
    private static boolean hasIcLengthField(byte[] params) {
        if (params.length < 30) {
            return false;
        }
        int securePanLen = params[27];
        return securePanLen >= 0 && params.length >= 30 + securePanLen;
    }
}
