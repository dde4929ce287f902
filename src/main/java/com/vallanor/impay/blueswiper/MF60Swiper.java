/*
 * Adapts a second card-reader library to BlueSwiper and reports through mISwiper, as the other
 * readers do. initializeSwiper must run first, because it creates the static MposMain with the one
 * Mf60Listener, and later calls reuse that controller. searchDevice starts the library scan and a
 * timed report thread, while Mf60Listener.onFindDevice filters each device into foundDevices.
 * connectDevice records the address that onDeviceConnected later reports. startSwipe acts only
 * when devType is MF60, and the listener passes card data, card numbers, errors and connection
 * changes on to mISwiper.
 */
package com.vallanor.impay.blueswiper;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.vallanor.impay.data.DevPrintInfo;
import com.mf.mpos.pub.CommEnum;
import com.mf.mpos.yj.MposListener;
import com.mf.mpos.yj.MposMain;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Single shared instance. This library reports devices one at a time, so they are gathered in
 * foundDevices and returned as one batch.
 */
public class MF60Swiper extends BlueSwiper {
    private static MposMain controller = null;
    private Mf60Listener mf60Listener = null;
    // 监听器在主线程里添加，报告线程在另一个线程里读取
    private List<BluetoothDevice> foundDevices = Collections.synchronizedList(new ArrayList<BluetoothDevice>());
    private static MF60Swiper mSwiper = null;
    private Thread reportThread = null;

    private MF60Swiper() {
    }

    public static MF60Swiper getInstance() {
        if (mSwiper == null)
            mSwiper = new MF60Swiper();
        return mSwiper;
    }

    @Override
    public void initializeSwiper(Context con, BLUE_TYPES type) {
        devType = type;

        // hasKeyboard is set to false only for MF60, and other types keep the value already set.
        if (type.equals(BLUE_TYPES.MF60))
            hasKeyboard = false;
        if (mf60Listener == null)
            mf60Listener = new Mf60Listener();
        if (controller == null) {
            controller = MposMain.getMposMain(con, mf60Listener);
        }
    }

    @Override
    protected void getDeviceInfo() {

    }

    @Override
    protected void printInfo(DevPrintInfo info, Bitmap handSignBmp) {

    }
    @Override
    protected void displayBalance(String balance) {

    }

    @Override
    public void searchDevice() {
        if (controller != null) {
            controller.startScanDevice();
            // Each search starts from an empty list. Whatever was collected after a fixed 2-second
            // wait is reported, whether or not the scan has ended, unless stopSearch came first.
            foundDevices.clear();
            // 等待2秒后返回已搜到的设备
            reportThread = new Thread() {
                public void run() {
                    try {
                        sleep(2000);
                        reportFoundDevices();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            };
            // Each search creates a new thread and overwrites reportThread, so stopSearch can
            // interrupt only the latest one.
            reportThread.start();
        }
    }

    private void reportFoundDevices() {
        List<String> deviceAddrs = new ArrayList<String>();
        // The caller gets a copy taken at once, which later finds do not change.
        List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>(foundDevices);
        if (devices.size() > 0) {
            for (BluetoothDevice d : devices) {
                deviceAddrs.add(d.getAddress());
            }
        }
        mISwiper.onReturnScanDevices(devices, deviceAddrs);
    }

    @Override
    public void stopSearch() {
        if (reportThread != null) {
            // The interrupt wakes sleep with InterruptedException, so the thread prints the trace
            // and ends without calling reportFoundDevices. A thread that has already reported is
            // not affected.
            reportThread.interrupt();
        }
    }

    @Override
    public void connectDevice(Object device) {
        if (controller != null) {
            BluetoothDevice d = (BluetoothDevice) device;
            connectDevAddress = d.getAddress();
            // The address is stored before connecting so that onDeviceConnected can return it with
            // the type name.
            controller.conectionDevice(d, true);
        }
    }

    @Override
    protected void startSwipe(String orderId, String transLogNo, String amount) {
        if (devType.equals(BLUE_TYPES.MF60)) {//Mf60
            // finishInitDevice is called with fixed values before every sale, ahead of startPOS.
            controller.finishInitDevice("20112511", "234234", "商户名");
            // Amount example: "99.9" becomes 99.9, while null, empty or unparsable text leaves
            // 0.0.
            Double dPrice = 0.00;
            try {
                if (!TextUtils.isEmpty(amount)) {
                    dPrice = Double.valueOf(amount);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            controller.startPOS(orderId, transLogNo, dPrice, CommEnum.TRANSTYPE.FUNC_SALE, 30);
        }
    }

    @Override
    public void cancelSwipe() {
        if (controller != null) {
            controller.cancelWaitForCard();
        }
    }

    @Override
    public void getCardNo() {
        if (controller != null) {
            controller.startGetCardNo();
        }
    }

    @Override
    protected void sendPayResult(boolean result) {

    }

    class Mf60Listener implements MposListener {

        @Override
        public void onBloothNotOpen() {

        }

        @Override
        public void onDeviceConnected() {
            // Unlike the disconnect path, the ISwiper callback runs before isConnected becomes
            // true, so a handler reading the flag still sees its earlier value.
            mISwiper.onReturnConnected(devType.name(), connectDevAddress);
            isConnected = true;
        }

        @Override
        public void onDeviceDisConnected() {
            isConnected = false;
            mISwiper.onReturnDisConnected();
            mISwiper.onReturnToastMessage("设备已断开!");
        }

        @Override
        public void onDeviceScanTimeout() {
        }

        @Override
        public void onDeviceConnectTimeout() {
        }

        @Override
        public void onFindDevice(BluetoothDevice bluetoothDevice) {
            System.out.println(bluetoothDevice.getName());
            // A device is accepted only if its name is not blank, not "None" and not any casing of
            // "NULL", starts with MF or JF ignoring case, and is not already listed.
            // BluetoothDevice equality compares hardware addresses, so the same device found twice
            // is kept once. Example: "mf60-01" is added, while "None" and "xx01" are dropped.
            if (bluetoothDevice != null && bluetoothDevice.getName() != null && !bluetoothDevice.getName().trim().equals("") && !bluetoothDevice.getName().equals("None")) {
                if (!bluetoothDevice.getName().toUpperCase().equals("NULL") && (bluetoothDevice.getName().toUpperCase().startsWith("MF") || bluetoothDevice.getName().toUpperCase().startsWith("JF")) && !foundDevices.contains(bluetoothDevice)) {
                    foundDevices.add(bluetoothDevice);
                }
            }
        }

        @Override
        public void onFinishFindDevice() {

        }

        @Override
        public void onYJEMVError(int error, String msg) {
            // The numeric error code is ignored, and only a non-empty library message reaches
            // mISwiper.
            if (!TextUtils.isEmpty(msg)) {
                mISwiper.onReturnErrorMessage(msg);
            }
        }

        @Override
        public void onGetTrackData(String cardNo, String trackData) {

            // The arguments are passed in the reverse order to match ISwiper.onReturnCardInfo,
            // which takes the track data first.
            mISwiper.onReturnCardInfo(trackData, cardNo);
        }

        @Override
        public void onFlotCardCancer() {
        }

        @Override
        public void onTransStatusChange(int status) {
        }

        @Override
        public void onBackCardNo(String pan) {
            mISwiper.onReturnCardNum(pan);
        }

    }
}
