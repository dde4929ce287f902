/*
 * Drives a card-swipe transaction in two phases. openCardReader sends the open command with a
 * packed parameter block, registers a local broadcast receiver for the swipe outcome and sets a
 * timeout; the terminal's reply to that command moves wait to WAIT_SWIPER. ReadResultReceiver then
 * reports the outcome to the listener and leaves wait at FREE or, after a swipe, IC insertion or
 * contactless card, at WAIT_SWIPER_COMPELETE, which lets getTradeData request the card data. That
 * reply is parsed into a JSON string of random value, card number, expiry and two tracks, with the
 * shared type field routing each reply in onDataReceived.
 */
package com.dralero.bluetooth.common.controller;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSONObject;
import com.dralero.bluetooth.common.Command;
import com.dralero.bluetooth.common.listener.ITradeListener;
import com.dralero.bluetooth.core.controller.BaseController;
import com.dralero.bluetooth.core.controller.constants.WaitEnum;
import com.dralero.bluetooth.ibridge.BluetoothIBridgeDevice;
import com.dralero.bluetooth.model.Respond;
import com.dralero.bluetooth.receive.CMDParseReceiver;
import com.dralero.util.HexUtil;
import com.dralero.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 交易控制的业务对象
 */

public class TradeController extends BaseController<ITradeListener>{

    /** 开启刷卡操作标志位 */
    protected static final int OPEN_CARD_READER = 0x01;
    /** 获取刷卡数据标志位 */
    private static final int TRADE_DATA = 0x02;

    /**
     * Tag of the last request, read by onDataReceived to choose how a reply is handled; it is not
     * cleared after a reply.
     */
    private int type;

    /** 刷卡返回的接收器 */
    private ReadResultReceiver readResultReceiver;

    public TradeController(@NonNull Context context) {
        super(context);
    }

    /**
     * 使终端进入刷卡或使用接触式 IC 卡状态（适用于密码键盘与刷卡器是分体结构的终端，并且密码键盘有数字键盘和确认键）
     * @param random 真随机数
     * @param timeout 超时时间
     * @return
     * @throws IOException
     */
    public boolean openCardReader(byte[] random, int timeout, int money) throws IOException {
        boolean result = false;
        if(wait == WaitEnum.FREE) {
            // ByteArrayOutputStream.write(int) writes only the low eight bits of its argument, so
            // each int written below, timeout included, occupies one byte.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            baos.write(0x07);                                 // 请求波特率，0x07：115 200
            // 3~6 真随机数
            baos.write(random);
            // 7 方式密钥区域索引
            baos.write(0x00);
            //8~9  超时时间（10ms）
            baos.write(timeout);
            //10~19	非接卡寻卡超时时间	BCD 10	Y	接触时此项无意义
            baos.write(new byte[]{0x20,0x20,0x20,0x20,0x20,0x20,0x20,0x20,0x20,0x20});
            //20~31	金额
            String moneyStr;
            // The amount becomes 12 decimal digits, e.g. 1234 gives 000000001234, and that text
            // goes through hexStr2Bytes; a negative amount sends the text FFFFFFFFFFFF instead. An
            // int has at most 10 digits, so %012d always yields exactly 12 characters.
            if(money >= 0) {
                moneyStr = String.format("%012d",money);
            }else{
                moneyStr = "FFFFFFFFFFFF";
            }
            baos.write(HexUtil.hexStr2Bytes(moneyStr));
            // 32
            baos.write(0x00);
            //33~34	预留字段
            baos.write(0x00);
            //35  复核密码键盘是否可以按（接触的不需要复核），0x00 不复核，0x01 复核
            baos.write(0x00);
            //36 标记进入刷卡
            baos.write(0x01);
            // Set before sending so the reply acknowledging the open is routed to the WAIT_SWIPER
            // case.
            type = OPEN_CARD_READER;
            result = send(Command.OPEN_CARD_READER, baos.toByteArray());
            // The receiver and the swipe timeout are only set up once the command went out; a
            // failed send registers no receiver in this call.
            if(result) {
                // 注册刷卡结果的广播
                registerSwiperCardResult();
                // 设置刷卡的超时时间
                setTimeOut(timeout);
            }
            baos.close();
        }
        return result;
    }

    public void registerSwiperCardResult() {
        if(readResultReceiver == null) {
            readResultReceiver = new ReadResultReceiver();
        }
        // Swipe results come by local broadcast on this action, not through onDataReceived. The
        // receiver of an earlier open that got no result is dropped first, so each result is
        // handled once.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(readResultReceiver);
        LocalBroadcastManager.getInstance(context).registerReceiver(readResultReceiver, new IntentFilter("CMD_ACTION_0302"));
    }

    public boolean getTradeData() throws IOException {
        boolean result = false;
        // Accepted when idle or once the receiver reported a swipe, IC insertion or contactless
        // card, the outcomes that leave wait at WAIT_SWIPER_COMPELETE.
        if(wait == WaitEnum.FREE || wait == WaitEnum.WAIT_SWIPER_COMPELETE) {
            type = TRADE_DATA;
            result =  send(Command.TRADE_DATA, null);
            if(result) {
                setTimeoutTimer();
            }
        }
        return result;
    }

    @Override
    public void onDataReceived(BluetoothIBridgeDevice device, Respond respond) {
        super.onDataReceived(device, respond);
        switch (type) {
            case OPEN_CARD_READER:
                // This reply only confirms the terminal entered swipe mode; the swipe result
                // itself arrives later through ReadResultReceiver.
                wait = WaitEnum.WAIT_SWIPER;
                if(baseListener != null) {
                    baseListener.onWaitForSwipeCard();
                }
                break;
            case TRADE_DATA:
                // A malformed reply makes parseTradeData throw, and the exception is only printed
                // here, so the listener gets no callback for it.
                try {
                    parseTradeData(respond.getContent());
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    }

    /**
     * 解析刷卡数据
     * @param params
     */
    protected void parseTradeData(byte[] params) throws IOException {
        // Index 20 holds the track 2 length, so at least 21 bytes are needed. Layout: random 0-7,
        // card number 8-17, expiry 18-19, track 2 length 20, track 2 data, track 3 length, track 3
        // data.
        if(params == null || params.length < 21) {
            throw new IOException("刷卡数据长度错误");
        }
        JSONObject retJson = new JSONObject();
        byte[] randombytes = new byte[8];
        System.arraycopy(params,0,randombytes,0,8);
        retJson.put("random", HexUtil.byte2HexStr(randombytes));
        Logger.i(randombytes, Logger.TYPE.CODE16);
        // 卡号
        byte[] panbytes = new byte[10];
        System.arraycopy(params,8,panbytes,0,10);
        // Padding F digits are stripped from the hex text of the card number, in either letter
        // case.
        retJson.put("pan", HexUtil.byte2HexStr(panbytes).replace("F","").replace("f",""));
        byte[] expireDateBytes = new byte [2];
        System.arraycopy(params,18,expireDateBytes,0,2);
        retJson.put("expireDate",HexUtil.byte2HexStr(expireDateBytes));
        // 2磁道数据
        int tradeTwoLen = params[20]&0xff;
        Logger.i(" tradeTwoLen == "+ tradeTwoLen);
        // A length of 0xff marks an absent track 2: the field is stored empty and no data bytes
        // follow the length byte.
        if(tradeTwoLen == 0xff) {
            retJson.put("tradeTwo","");
        } else {
            if(params.length < 21 + tradeTwoLen) {
                throw new IOException("2磁道数据长度错误");
            }
            byte [] tradeTwoBytes = new byte[tradeTwoLen];
            System.arraycopy(params, 21, tradeTwoBytes, 0, tradeTwoLen);
            retJson.put("tradeTwo",HexUtil.byte2HexStr(tradeTwoBytes));
        }
        // An empty track 2 has no bytes, so track 3 follows its length byte directly.
        if(tradeTwoLen == 0xff) tradeTwoLen = 0;
        // 3磁道数据
        if(params.length <= tradeTwoLen + 21) {
            throw new IOException("3磁道数据长度错误");
        }
        // Example: a 19-byte track 2 puts the track 3 length at index 40 and its data from index
        // 41; with no track 2 the length is at 21 and the data starts at 22.
        int tradeThreeLen = params[tradeTwoLen+21]&0xff;
        Logger.i(" tradeTwoLen == "+ tradeThreeLen);
        // 0xff again means no track; otherwise the whole track must fit within params or the parse
        // fails with an IOException.
        if(tradeThreeLen == 0xff) {
            retJson.put("tradeThree","");
        } else {
            if(params.length < tradeTwoLen + 22 + tradeThreeLen) {
                throw new IOException("3磁道数据长度错误");
            }
            byte [] tradeThreeBytes = new byte[tradeThreeLen];
            System.arraycopy(params, tradeTwoLen+ 22, tradeThreeBytes, 0, tradeThreeLen);
            retJson.put("tradeThree",HexUtil.byte2HexStr(tradeThreeBytes));
        }
        // 回调返回刷卡信息
        if(baseListener != null) {
            baseListener.onSwiperCompelete(retJson.toJSONString());
        }
    }

    /**
     * 返回的刷卡结果的广播接收器
     */
    private class ReadResultReceiver extends CMDParseReceiver {
        @Override
        public void onReceive(Context context, Intent intent, byte[] params, int paramLen) {
            // Every outcome first returns the controller to FREE; only the success, IC and
            // contactless cases below then hold it at WAIT_SWIPER_COMPELETE so getTradeData can
            // follow.
            wait = WaitEnum.FREE;
            // An empty result payload is reported as card type 1 and ends handling.
            if(paramLen == 0) {
                // 要求插入磁条卡或 IC 卡等
                if(baseListener != null) {
                    baseListener.onCardType(1);
                }
                return;
            }
            // Codes with no case of their own, such as 0x02 and 0x06, reach onCardType with the
            // raw byte.
            switch (params[0]) {
                case 0x00:
                    // 操作成功
                    wait = WaitEnum.WAIT_SWIPER_COMPELETE;
                    if(baseListener != null) {
                        baseListener.onSwiperSuc();
                    }
                    break;
                case 0x01:
                    // 操作失败
                    if(baseListener != null) {
                        baseListener.onSwiperFalse();
                    }
                    break;
                case 0x03:
                    // 操作超时
                    if(baseListener != null) {
                        baseListener.onSwiperTimeout();
                    }
                    break;
                case 0x04:
                    // 用户取消
                    if(baseListener != null) {
                        baseListener.onCancelSwipeCard();
                    }
                    break;
                case 0x05:
                    // IC 卡插入
                    wait = WaitEnum.WAIT_SWIPER_COMPELETE;
                    if(baseListener != null) {
                        baseListener.onICInsert();
                    }
                    break;
                case 0x07:
                    wait = WaitEnum.WAIT_SWIPER_COMPELETE;
                    if(baseListener != null) {
                        baseListener.onNFInsert();
                    }
                    break;
                default:
                    if(baseListener != null) {
                        // 其他错误信息
                        baseListener.onCardType(params[0]);
                    }
                    break;
            }
        }
    }
}
