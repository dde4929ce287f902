/*
 * Queries and controls a Bluetooth card terminal: reads its hardware information, restarts it, and
 * fetches the PSAM and terminal number. Each public request records a tag in type and sends one
 * command; onDataReceived uses that tag to pick the parser for the reply and then sets it to -1,
 * so a reply with no tag set is only passed to the base class. Parsed results go to the
 * ITerminalListener held as baseListener.
 */
package com.dralero.bluetooth.common.controller;

import android.content.Context;
import android.support.annotation.NonNull;

import com.dralero.bluetooth.common.Command;
import com.dralero.bluetooth.common.listener.ITerminalListener;
import com.dralero.bluetooth.common.model.Version;
import com.dralero.bluetooth.core.controller.BaseController;
import com.dralero.bluetooth.core.controller.constants.WaitEnum;
import com.dralero.bluetooth.ibridge.BluetoothIBridgeDevice;
import com.dralero.bluetooth.model.Respond;
import com.dralero.util.HexUtil;
import com.dralero.util.Logger;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * 描述: 终端信息使用
 */

public class TerminalController extends BaseController<ITerminalListener> {

    /** 获取终端设备信息的标志 */
    private static final int VERSION = 0x01;
    /** 硬件重启的标志 */
    private static final int RESET = 0x02;
    /** 获取PSAM卡及终端号的标志 */
    private static final int PSAM_TER = 0x03;
    /** 硬件信息应答的数据长度 */
    private static final int VERSION_DATA_LEN = 88;
    /** 收单商编号码转换 */
    private static final Map<byte[],String> productIdMap = new HashMap<>();

    static{
        // Array keys compare by identity in a HashMap, so a lookup with a freshly read array would
        // never match; parseVerion instead scans every entry and compares contents with
        // Arrays.equals.
        productIdMap.put(new byte[]{0x00,0x01},"拉卡拉");
        productIdMap.put(new byte[]{0x00,0x02},"上海卡友");
        productIdMap.put(new byte[]{0x00,0x03},"江西中智");
        productIdMap.put(new byte[]{0x00,0x04},"CHINAPAY");
        productIdMap.put(new byte[]{0x00,0x05},"钱袋宝");
        productIdMap.put(new byte[]{0x00,0x06},"乐富支付");


    }

    /** 当前标记的方法 */
    private int type;

    public TerminalController(@NonNull Context context) {
        super(context);
    }

    /**
     * 获取硬件信息
     * @return
     * @throws IOException
     */
    public boolean getVersion() throws IOException {

        boolean result = false;
        // The command is only sent while the wait state is FREE; otherwise false is returned and
        // neither type nor the device is touched.
        if(wait == WaitEnum.FREE) {
            type = VERSION;
            result = send(Command.VERSION, null);
        }
        return result;
    }

    /**
     * 重启蓝牙硬件
     * @return
     * @throws IOException
     */
    public boolean reset() throws IOException {
        // This request is sent whatever the wait state is, and the timeout timer is only started
        // once the send succeeded.
        type = RESET;
        boolean result = send(Command.RESET, null);
        if(result) {
            setTimeoutTimer();
        }
        return result;
    }

    /**
     * 获取PSAM卡号及终端号
     * @return
     * @throws IOException
     */
    public boolean getPSAMAndTerminalId() throws IOException {
        boolean result = false;
        if(wait == WaitEnum.FREE) {
            type = PSAM_TER;
            result = send(Command.PSAM_TERMINAL, null);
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
            case VERSION:
                parseVerion(respond);
                break;
            case RESET:
                parseReset();
                break;
            case PSAM_TER:
                parsePSAMAndTerminal(respond);
                break;
        }
        // Clearing the tag means a later reply matches no case and is not parsed as the previous
        // request's answer.
        type = -1;
    }

    /**
     * 获取硬件信息对象
     * @param respond
     */
    protected void parseVerion(Respond respond) {
        Logger.i(" == parseVerion == ");
        Version version = new Version();

        byte[] data = respond.getContent();
        // With fewer than 88 bytes the fixed layout cannot be read, so the listener gets an empty
        // Version instead of an out-of-bounds copy.
        if(data == null || data.length < VERSION_DATA_LEN) {
            baseListener.onGetVersion(version);
            return;
        }
        // Byte layout of the 88-byte reply: serial 0-19, reserved 20, hardware version 21-22,
        // software version 23-24, KSN 25-32, acquirer code 33-34, LCM 35, reserved 36-43, hardware
        // status 44-51, terminal ID 52-83, battery 84-85, battery percent 86, screen brightness
        // 87.
        int index = 0;
        /* 序列号 */
        byte[] sn = new byte [20];
        System.arraycopy(data,index,sn,0,20);
        version.setSn(HexUtil.toASCII(sn));
        /* 保留 */
        index =21;
        /* 硬件版本号 */
        byte[] hardVerBytes = new byte[2];
        System.arraycopy(data,index,hardVerBytes,0,2);
        String hardVer = HexUtil.byte2HexStr(hardVerBytes);
        Logger.i(hardVer);
        // The hex text is split as first digit, next two digits and the rest, so a text of 1025
        // becomes 1.02 Build 5.
        version.setHardVer(hardVer.substring(0,1)+"."+hardVer.substring(1,3)+" Build "+hardVer.substring(3));
        index+=2;
        /* 软件版本号 */
        byte[] softVerBytes = new byte[2];
        System.arraycopy(data,index,softVerBytes,0,2);
        String softVer = HexUtil.byte2HexStr(softVerBytes);
        Logger.i(softVer);
        version.setSoftVer(softVer.substring(0,1)+"."+softVer.substring(1,3)+" Build "+softVer.substring(3));
        index+=2;
        /* KSN */
        byte[] Ksn = new byte[8];
        System.arraycopy(data,index,Ksn,0,8);
        version.setKsn(HexUtil.byte2HexStr(Ksn));
        index+=8;
        /* 收单商编号码 */
        byte[] ProductIDBytes = new byte[2];
        System.arraycopy(data,index,ProductIDBytes,0,2);

        // 数组键需按内容比较
        String productName = "未知";
        // An acquirer code found in no entry keeps the default 未知.
        for (Map.Entry<byte[], String> entry : productIdMap.entrySet()) {
            if (Arrays.equals(entry.getKey(), ProductIDBytes)) {
                productName = entry.getValue();
            }
        }
        version.setProductId(productName);

        index+=2;
        /* LCM */
        version.setProduct(data[index]==0x01?"C821E":"未知");
        index+=1;
        /** 保留 */
        index+=8;
        /* 硬件状态 */
        byte[] HardStatus = new byte[8];
        System.arraycopy(data,index,HardStatus,0,8);
        version.setHardStatus(HexUtil.byte2HexStr(HardStatus));
        index+=8;
       /* 终端ID */
        byte[] TerminalIDBytes = new byte[32];
        System.arraycopy(data,index,TerminalIDBytes,0,32);
        version.setTerminalid(HexUtil.toASCII(TerminalIDBytes));
        index+=32;

        /* POS电量 */
        byte[] BatteryLevel = new byte[2];
        System.arraycopy(data,index,BatteryLevel,0,2);
        try {
            // The hex digits are read as a decimal number, e.g. bytes 0x01 0x23 give 123; a digit
            // A-F throws, which is caught, so the battery level is left unset and parsing carries
            // on.
            version.setBatteryLevel(Integer.valueOf(HexUtil.byte2HexStr(BatteryLevel)));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        index+=2;
        /* POS电量百分比 */
        version.setBatteryPercentage(data[index]);
        index++;
        /* 屏幕亮度设置参数(0-100%) */
        version.setScreenLight(data[index]);
        Logger.i(baseListener != null);
        if(baseListener != null) {
            baseListener.onGetVersion(version);
        }

    }

    /**
     * 解析重启结果
     */
    protected void parseReset() {
        Logger.i(" == parseReset ==");
        if(baseListener != null) {
            baseListener.onReset();
        }
    }

    protected void parsePSAMAndTerminal(Respond respond) {
        // The whole reply content is turned into one ASCII string; the PSAM and terminal numbers
        // are not split apart here.
        if(baseListener != null) {
            baseListener.onGetPSAMAndTerminal(HexUtil.toASCII(respond.getContent()));
        }
    }
}
