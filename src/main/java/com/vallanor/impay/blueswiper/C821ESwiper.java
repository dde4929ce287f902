/*
 * Drives a card reader with a keyboard through a shared SwiperController and turns its callbacks
 * into ISwiper events. getInstance hands out one lazily built instance. initializeSwiper must run
 * before the other calls, because it creates the static controller and registers the single
 * Listener; the controller is built only once, so later calls keep the first Context. Scanning,
 * swiping, cancelling and card-number reads run on new threads. Every result comes back through
 * Listener, which updates the inherited isConnected flag and passes filtered devices, card data
 * and translated error texts to mISwiper.
 */
package com.vallanor.impay.blueswiper;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.dralero.bluetooth.dy.SwiperController;
import com.dralero.bluetooth.dy.listener.SwiperListener;
import com.dralero.bluetooth.dy.model.TransType;
import com.vallanor.impay.data.DevPrintInfo;

import java.util.ArrayList;
import java.util.List;

public class C821ESwiper extends BlueSwiper {
    /**
     * Static, so it outlives the first call and is reused by every later initializeSwiper call.
     */
    private static SwiperController controller = null;
    private static C821ESwiper mSwiper = null;
    private Listener listener = null;

    private C821ESwiper() {
    }

    public static C821ESwiper getInstance() {
        if (mSwiper == null)
            mSwiper = new C821ESwiper();
        return mSwiper;
    }

    @Override
    public void initializeSwiper(Context con, BLUE_TYPES type) {
        // hasKeyboard is set only for the C821E type, and other types leave whatever value it
        // already held.
        devType = type;

        if (type.equals(BLUE_TYPES.C821E))
            hasKeyboard = true;
        if (listener == null)
            listener = new Listener();
        if (controller == null) {
            controller = SwiperController.getControllerInstance(con);
            controller.setSwiperListener(listener);
        }
    }

    @Override
    protected void getDeviceInfo() {

    }

    @Override
    public void searchDevice() {
        if (controller != null) {
            // The scan runs on a new thread, so this returns at once, and the devices it finds
            // arrive later through Listener.onFindDevices.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    controller.startScanDevice(5);
                }
            }).start();
        }
    }

    @Override
    public void stopSearch() {
        // Unlike the other controller commands here, this runs on the calling thread.
        controller.stopSearch();
    }

    @Override
    public void connectDevice(Object device) {
        if (controller != null) {
            BluetoothDevice d = (BluetoothDevice) device;
            // The address is kept so that onDeviceConnected can report it together with the device
            // type name.
            connectDevAddress = d.getAddress();
            controller.conectDevice(d);
        }
    }

    @Override
    protected void displayBalance(String balance) {
    }

    @Override
    protected void startSwipe(final String orderId, final String transLogNo, final String amount) {
        new Thread() {
            public void run() {
                // Amount parsing example: "12.50" gives 12.5, while null, "" or "abc" all leave
                // 0.0, and "abc" also prints the NumberFormatException.
                Double dPrice = 0.00;
                try {
                    if (!TextUtils.isEmpty(amount)) {
                        dPrice = Double.valueOf(amount);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                controller.startPOS(orderId, transLogNo, dPrice, TransType.TransType_Payment, 20);
            }
        }.start();
    }

    @Override
    public void cancelSwipe() {
        new Thread() {
            public void run() {
                controller.cancelWaitForCard();
            }
        }.start();


    }

    @Override
    protected void sendPayResult(boolean result) {

    }

    @Override
    protected void printInfo(DevPrintInfo info, Bitmap handSignBmp) {

    }

    @Override
    public void getCardNo() {
        if (controller != null) {
            new Thread() {
                @Override
                public void run() {
                    controller.startGetCardNo();
                }
            }.start();
        }
    }

    class Listener implements SwiperListener {


        @Override
        public void onDeviceConnected() {
            // isConnected is set before the ISwiper callback, so a handler that checks the flag
            // already sees true.
            isConnected = true;
            mISwiper.onReturnConnected(devType.name(), connectDevAddress);
        }

        @Override
        public void onDeviceDisConnected() {
            isConnected = false;
            mISwiper.onReturnDisConnected();
            mISwiper.onReturnToastMessage("设备已断开!");
        }

        @Override
        public void onDeviceScanTimeout() {
            mISwiper.onReturnToastMessage("蓝牙搜索超时");
        }

        @Override
        public void onDeviceConnectTimeout() {
            mISwiper.onReturnToastMessage("蓝牙连接超时");
        }

        @Override
        public void onFindDevices(List<BluetoothDevice> devices) {
            String names = "";
            for (BluetoothDevice b : devices) {
                names += b.getName() + "|";
            }
            System.out.println("onFindDevice:" + names);

            List<BluetoothDevice> matching = new ArrayList<BluetoothDevice>();

            for (BluetoothDevice b : devices) {
                // Keeps only devices whose upper-cased name starts with RYX or C821E. Unnamed
                // devices are skipped, which also lets the duplicate check below call getName
                // without meeting null.
                if (!TextUtils.isEmpty(b.getName()) &&
                        (b.getName().toUpperCase().startsWith("RYX") || b.getName().toUpperCase().startsWith("C821E"))) {
                    matching.add(b);
                }
            }
            // 去除同名设备
            if (!matching.isEmpty()) {
                // Keeps the first device of each name. For each i, j walks down from the end, so a
                // removal never skips an index. Example: [RYX-A, C821E-1, RYX-A] loses its third
                // entry and becomes [RYX-A, C821E-1].
                for (int i = 0; i < matching.size(); i++) {
                    for (int j = matching.size() - 1; j > i; j--) {
                        if (matching.get(i).getName().equals(matching.get(j).getName())) {
                            matching.remove(j);
                        }
                    }
                }
            }
            devices = matching;
            // Addresses are collected in the same order as the devices, so deviceAddrs.get(k)
            // belongs to devices.get(k).
            List<String> deviceAddrs = new ArrayList<String>();
            if (devices != null && devices.size() > 0) {
                for (BluetoothDevice d : devices) {
                    deviceAddrs.add(d.getAddress());
                }
            }
            mISwiper.onReturnScanDevices(devices, deviceAddrs);
        }

        @Override
        public void onYJEMVError(int error, String msg) {
            String errorMsg = "";
            // Codes 2 to 7 map to fixed messages, and any other code falls back to the library's
            // own msg text.
            switch (error) {
                case 2:
                    errorMsg = "设备异常";
                    break;
                case 3:
                    errorMsg = "刷卡超时";
                    break;
                case 4:
                    errorMsg = "刷卡失败";
                    break;
                case 5:
                    errorMsg = "取消输密";
                    break;
                case 6:
                    errorMsg = "输密超时";
                    break;
                case 7:
                    errorMsg = "读卡失败";
                    break;
                default:
                    errorMsg = "" + msg;
                    break;
            }
            // Only the default branch can give an empty text, when msg is empty, and that case is
            // not reported.
            if (!TextUtils.isEmpty(errorMsg)) {
                mISwiper.onReturnErrorMessage(errorMsg);
            }
        }

        @Override
        public void onGetTrackData(String cardNo, String info) {
            // The arguments are passed in the reverse of the callback's order, because
            // ISwiper.onReturnCardInfo takes the track data first.
            mISwiper.onReturnCardInfo(info, cardNo);
        }

        @Override
        public void onSwipeCardCancel() {
            mISwiper.onReturnErrorMessage("交易取消");
        }

        @Override
        public void onBackCardNo(String cardNo) {
            mISwiper.onReturnCardNum(cardNo);
        }
    }
}
