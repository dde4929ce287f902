/*
 * Drives a Bluetooth card terminal from an Android app through one shared instance: it scans for
 * and connects to the terminal, reads its version data, and runs card reads whose results reach a
 * single SwiperListener. Public calls send commands through six device controllers, and every
 * reply arrives asynchronously in the inner POSImp listener, which chains the next command: card
 * event, then chip processing, then PIN entry, then MAC calculation, then the final packet.
 * Blocking calls such as getDeviceInfo, startPOS and cancelWaitForCard send a command and then
 * poll a volatile flag or field that a callback sets, for up to about 60 seconds. The fields
 * moneyInt, transLogo, orderId, timeout, mode and inputPin are set by the start methods and read
 * later by the callbacks, so they describe whichever read was started last.
 */
package com.dralero.bluetooth.dy;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dralero.bluetooth.common.controller.PBOCController;
import com.dralero.bluetooth.common.controller.PinController;
import com.dralero.bluetooth.common.controller.ScreenController;
import com.dralero.bluetooth.common.controller.TerminalController;
import com.dralero.bluetooth.common.controller.TerminalSafeController;
import com.dralero.bluetooth.common.controller.TradeController;
import com.dralero.bluetooth.common.listener.IPBOCListener;
import com.dralero.bluetooth.common.listener.IPinListener;
import com.dralero.bluetooth.common.listener.IScreenListener;
import com.dralero.bluetooth.common.listener.ITerminalListener;
import com.dralero.bluetooth.common.listener.ITerminalSafeListener;
import com.dralero.bluetooth.common.listener.ITradeListener;
import com.dralero.bluetooth.common.model.CardInfo;
import com.dralero.bluetooth.common.model.Version;
import com.dralero.bluetooth.core.controller.BluetoothController;
import com.dralero.bluetooth.core.controller.constants.BluetoothState;
import com.dralero.bluetooth.core.listener.IBluetoothFoundListener;
import com.dralero.bluetooth.core.listener.IBluetoothStateListener;
import com.dralero.bluetooth.dy.listener.SwiperListener;
import com.dralero.bluetooth.dy.model.Device;
import com.dralero.bluetooth.dy.model.SalesSlip;
import com.dralero.bluetooth.dy.model.TransType;
import com.dralero.bluetooth.ibridge.BluetoothIBridgeDevice;
import com.dralero.bluetooth.ibridge.constants.ChannelConfig;
import com.dralero.util.HexUtil;
import com.dralero.util.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SwiperController {

    private BluetoothController bluetoothController;
    private BluetoothIBridgeDevice curConnectedDevice;

    private TerminalController terminalController;
    private TradeController tradeController;
    private PBOCController pbocController;
    private PinController pinController;
    private TerminalSafeController terminalSafeController;
    private ScreenController screenController;
    private BluetoothImp bluetoothImp;
    private POSImp posImp;
    private Context context;

    /**
     * Static handler on the main looper; most listener callbacks are posted through it so the app
     * receives them on the UI thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    private SwiperListener swiperListener;
    /**
     * Platform devices gathered during the current scan; the same instance is handed to
     * onFindDevices and cleared by the next scan or stopSearch.
     */
    private List<BluetoothDevice> seachDevices;
    /**
     * Written by onGetVersion on a callback thread and polled by getDeviceInfo, hence volatile;
     * null means no version has arrived yet.
     */
    private volatile Device device;
    /**
     * Set by onReset and polled by cancelWaitForCard.
     */
    private volatile boolean resetResult;

    /**
     * Amount in cents for a payment, -1 for other transaction types and 0 in card-number mode; the
     * callbacks turn it into the 12-digit amount strings.
     */
    private int moneyInt;
    /**
     * Hex string that startPOS and calMac both parse into bytes, so it must hold an even number of
     * hex digits.
     */
    private String transLogo;

    /**
     * Becomes true when the terminal reports it is waiting for a card; startPOS polls it.
     */
    private volatile boolean openCardReaderResult;


    private static SwiperController instance;

    /**
     * Lazily created singleton. Only the application Context of the first call is kept, so an
     * Activity passed here is not held; later callers' contexts are ignored.
     */
    public static SwiperController getControllerInstance(@NonNull Context context) {
        if (instance == null) {
            synchronized (SwiperController.class) {
                if (instance == null) {
                    instance = new SwiperController(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Every controller gets the same posImp listener, so all terminal replies land in one object
     * that shares the card state, while scan and connection events go to bluetoothImp. The channel
     * is configured before any controller is created.
     */
    private SwiperController(@NonNull Context context) {
        this.context = context;
        ChannelConfig.getInstance().setChannel(2);

        Logger.setDEBUG(false, false);

        bluetoothImp = new BluetoothImp();
        bluetoothController = BluetoothController.getInstance(context);

        bluetoothController.setBluetoothFoundListener(bluetoothImp);
        bluetoothController.setBluetoothStateListener(bluetoothImp);

        posImp = new POSImp();

        terminalController = new TerminalController(context);
        terminalController.setListener(posImp);

        tradeController = new TradeController(context);
        tradeController.setListener(posImp);

        pbocController = new PBOCController(context);
        pbocController.setListener(posImp);

        pinController = new PinController(context);
        pinController.setListener(posImp);

        terminalSafeController = new TerminalSafeController(context);
        terminalSafeController.setListener(posImp);

        screenController = new ScreenController(context);
        screenController.setListener(posImp);

    }


    public void setSwiperListener(SwiperListener listener) {
        this.swiperListener = listener;
    }

    /**
     * Any earlier scan and its timer are stopped first, so only the newest timeout can report
     * results; devices come in through onDeviceFound and the list is delivered when the timer
     * fires.
     */
    public void startScanDevice(int timeoutSec) {
        stopSearch();
        if (seachDevices == null) {
            seachDevices = new ArrayList<>();
        } else {
            seachDevices.clear();
        }
        bluetoothScanTimer = new Timer();
        // The delay is timeoutSec * 1000 ms, e.g. 15 becomes 15000; Timer.schedule rejects a
        // negative delay with IllegalArgumentException, so timeoutSec must not be negative.
        bluetoothScanTimer.schedule(new BlueSeachTimeout(), timeoutSec * 1000);
        bluetoothController.startDiscovery();
    }

    private Timer bluetoothScanTimer;

    /**
     * Cancelling the timer also stops the pending BlueSeachTimeout, so a manually stopped scan
     * reports nothing to the listener.
     */
    public void stopSearch() {
        if (bluetoothScanTimer != null) {
            bluetoothScanTimer.cancel();
        }
        bluetoothController.stopDiscovery();
        if (seachDevices == null) {
            seachDevices = new ArrayList<>();
        } else {
            seachDevices.clear();
        }
    }

    /**
     * Returns at once; the outcome reaches the listener through onBluetoothStateChange, which also
     * starts the version read.
     */
    public void conectDevice(BluetoothDevice dev) {
        curConnectedDevice = BluetoothIBridgeDevice.createBluetoothIBridgeDevice(dev.getAddress());
        bluetoothController.connect(curConnectedDevice);
    }

    public int reSetMasterkey(String masterKey) {
        return -1;
    }

    /**
     * Sends a version request, then blocks the calling thread until onGetVersion fills device or
     * about 60 seconds pass (600 steps of 100 ms). It returns null if the request fails, throws
     * IOException or times out, so it must not run on the main thread.
     */
    public Device getDeviceInfo() {
        device = null;
        boolean res = false;
        try {
            res = terminalController.getVersion();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (res) {
            int time = 60000;
            while (time > 0 && device == null) {
                time -= 100;
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        return device;
    }

    public void sendPayResult(boolean result, String orderId, byte[] data) {

    }

    public String getApiVersion() {
        return "1";
    }

    public int finishInitDevice(String shopid, String shopName, String enpoName) {
        return -1;
    }

    private int timeout;
    private String orderId;

    /**
     * Configures a payment or other transaction and opens the card reader. It blocks until
     * onWaitForSwipeCard confirms or about 60 seconds pass, whatever timeoutSec is, and returns
     * that confirmation. The rest of the transaction continues asynchronously in POSImp.
     */
    public synchronized boolean startPOS(final String orderId,
                                         String transLogo, double cash,
                                         TransType transationType, int timeoutSec) {
        this.transLogo = transLogo;
        this.orderId = orderId;
        // Set before the reader opens because the card callbacks read inputPin and mode: mode 1
        // means no card number is sent to the listener, and the PIN step always follows.
        posImp.setInputPin(true);
        posImp.setMode(1);
        this.timeout = timeoutSec;
        if (transationType == TransType.TransType_Payment) {
            // Amount in cents, rounded, e.g. 12.50 becomes 1250 and 1.15 becomes 115.
            moneyInt = (int) Math.round(cash * 100);
        } else {
            moneyInt = -1;
        }

        // Cleared before the command so a confirmation left over from an earlier read cannot end
        // the wait early.
        openCardReaderResult = false;
        boolean isOK = false;
        try {
            isOK = tradeController.openCardReader(HexUtil.hexStr2Bytes(transLogo), timeoutSec, moneyInt);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (isOK) {
            // Polls only if the command was sent; a false or failed send returns false
            // immediately.
            int time = 60000;
            while (time > 0 && !openCardReaderResult) {
                time -= 100;
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        return openCardReaderResult;
    }

    /**
     * Writes cn to one of three display rows chosen by row; the other two lines are passed as
     * null, and an out-of-range row leaves all three null.
     */
    public void LcdString(
            @IntRange(from = 0, to = 20) int column,
            @IntRange(from = 0, to = 2) int row,
            String cn) {
        String line1 = null;
        String line2 = null;
        String line3 = null;
        switch (row) {
            case 0:
                line1 = cn;
                break;
            case 1:
                line2 = cn;
                break;
            case 2:
                line3 = cn;
                break;
        }
        try {
            screenController.terminalDisplay(column, line1, column, line2, column, line3, 3);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public boolean printSalesSlip(SalesSlip data, HashMap otherData) {
        return false;
    }

    /**
     * Sends a terminal reset and blocks up to about 60 seconds for onReset; a failed send or
     * IOException returns without waiting.
     */
    public void cancelWaitForCard() {
        resetResult = false;
        try {
            boolean isOK = terminalController.reset();
            if (isOK) {
                int time = 60000;
                while (time > 0 && !resetResult) {
                    time -= 100;
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The reset runs first and can block up to a minute before the disconnect is sent; the
     * disconnect is skipped if no connection was ever requested.
     */
    public void releaseDevice() {
        cancelWaitForCard();
        if (curConnectedDevice != null) {
            bluetoothController.disconnect(curConnectedDevice);
        }
    }

    /**
     * Reads only the card number: mode 2 makes the callbacks send the PAN to onBackCardNo, and
     * with inputPin false a chip read ends right after the card data, with no PIN or MAC. Unlike
     * startPOS it returns at once without waiting for the reader.
     */
    public void startGetCardNo() {
        posImp.setInputPin(false);
        posImp.setMode(2);
        this.timeout = 60;
        moneyInt = 0;
        openCardReaderResult = false;
        try {
            tradeController.openCardReader(HexUtil.hexStr2Bytes("000001"), timeout, moneyInt);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the Timer thread, which is why the list is handed to the listener through
     * mainHandler.
     */
    private class BlueSeachTimeout extends TimerTask {
        @Override
        public void run() {
            bluetoothController.stopDiscovery();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (swiperListener != null) {
                        // This is the same list instance that the next startScanDevice or
                        // stopSearch clears. A scan that found nothing is reported as a timeout.
                        if (seachDevices.isEmpty()) {
                            swiperListener.onDeviceScanTimeout();
                        } else {
                            swiperListener.onFindDevices(seachDevices);
                        }
                    }
                }
            });
        }
    }

    private class BluetoothImp implements IBluetoothStateListener, IBluetoothFoundListener {

        @Override
        public void onBluetoothStateChange(BluetoothState bluetoothState) {
            if (bluetoothState == BluetoothState.CONNECTED) {
                if (swiperListener != null) {
                    swiperListener.onDeviceConnected();
                }
                // getDeviceInfo blocks for up to a minute, so it runs on a new thread; its result
                // also stores localDevice, which the later MAC and packet steps need.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        getDeviceInfo();
                    }
                }).start();
            } else if (bluetoothState == BluetoothState.DISCONNECTED) {
                if (swiperListener != null) {
                    swiperListener.onDeviceDisConnected();
                }
            } else if (bluetoothState == BluetoothState.CONNECT_LOST) {
                if (swiperListener != null) {
                    swiperListener.onDeviceConnectTimeout();
                }
            }
        }

        @Override
        public void onDeviceFound(BluetoothIBridgeDevice dev) {
            if (seachDevices == null) {
                seachDevices = new ArrayList<>();
            }
            seachDevices.add(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(dev.getDeviceAddress()));
        }

        @Override
        public void onDiscoveryFinished() {
        }


    }

    /**
     * One object receives every terminal reply and keeps the per-card state (cardType, cardInfo,
     * localDevice) that links the steps: a card event leads to card data, then a PIN result, then
     * the MAC and finally onGetTrackData.
     */
    private class POSImp implements ITerminalListener, ITradeListener, IPBOCListener, IPinListener, ITerminalSafeListener, IScreenListener {

        private boolean inputPin;
        //0表示刷磁 1.接触式 2.非接触式
        private int cardType;
        /**
         * Reused for every card; each read overwrites its fields, and a magnetic-stripe read sets
         * securePan and cardSerial to null.
         */
        private CardInfo cardInfo = new CardInfo();
        /**
         * 1 is set by startPOS and 2 by startGetCardNo; only mode 2 sends the card number to
         * onBackCardNo.
         */
        private int mode;
        /**
         * Terminal identity kept for building the MAC data and the final packet; it stays null
         * until onGetVersion has run.
         */
        private Device localDevice;

        public POSImp() {

        }

        public void setInputPin(boolean inputPin) {
            this.inputPin = inputPin;
        }

        public void setMode(int mode) {
            this.mode = mode;
        }

        @Override
        public void onError(final int code, final String msg) {
            Logger.i(" code = " + code + " , msg = " + msg);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (swiperListener != null) {
                        // The terminal's code is shifted up by 8 before it reaches the listener,
                        // e.g. device code 1 arrives as 9.
                        swiperListener.onYJEMVError(code + 8, msg);
                    }
                }
            });
        }

        @Override
        public void onTimeout() {
            Logger.i(" == onTimeout == ");
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (swiperListener != null) {
                        swiperListener.onYJEMVError(2, "接收超时");
                    }
                }
            });
        }

        @Override
        public void onCancelSwipeCard() {
            Logger.i(" == onCancelSwipeCard == ");
            // Called directly, not posted, so the listener runs on whatever thread delivered this
            // callback.
            if (swiperListener != null) {
                swiperListener.onSwipeCardCancel();
            }
        }

        @Override
        public void onWaitForSwipeCard() {
            // This is the confirmation startPOS polls for.
            openCardReaderResult = true;
            Logger.i(" == onWaitForSwipeCard == ");
        }

        @Override
        public void onSwiperSuc() {
            // Marks a magnetic-stripe card, then asks for the track data, which arrives in
            // onSwiperCompelete.
            cardType = 0;
            Logger.i(" == onSwiperSuc == ");
            try {
                tradeController.getTradeData();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onSwiperFalse() {
            Logger.i(" == onSwiperFalse == ");
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (swiperListener != null) {
                        swiperListener.onYJEMVError(4, "刷卡失败");
                    }
                }
            });
        }

        @Override
        public void onSwiperTimeout() {
            Logger.i(" == onSwiperTimeout == ");
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (swiperListener != null) {
                        swiperListener.onYJEMVError(3, "刷卡超时");
                    }
                }
            });
        }

        @Override
        public void onICInsert() {
            cardType = 1;
            String amount;
            // Zero-padded to 12 digits, e.g. 1250 cents becomes "000000001250"; a non-payment
            // value of -1 is sent as twelve zeros.
            if (moneyInt >= 0) {
                amount = String.format("%012d", moneyInt);
            } else {
                amount = String.format("%012d", 0);
            }
            try {
                pbocController.startPBOC(amount);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onNFInsert() {
            // Marks a contactless card; the chip result comes back through onPBOCResult, as it
            // does for a contact card.
            cardType = 2;
            String amount;
            if (moneyInt >= 0) {
                amount = String.format("%012d", moneyInt);
            } else {
                amount = String.format("%012d", 0);
            }
            try {
                pbocController.startQPBOC(amount);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onCardType(int type) {
            Logger.i(" == onCardType == " + type);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (swiperListener != null) {
                        // Any card-type notice is sent to the listener with the same code and
                        // message as a failed swipe.
                        swiperListener.onYJEMVError(4, "刷卡失败");
                    }
                }
            });
        }

        @Override
        public void onSwiperCompelete(String result) {
            Logger.i(" == onSwiperCompelete == " + result);
            // The JSON carries the fields pan, tradeTwo, tradeThree, random and expireDate, which
            // fill cardInfo.
            final JSONObject params = JSON.parseObject(result);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mode == 2) {
                        if (swiperListener != null) {
                            swiperListener.onBackCardNo(params.getString("pan"));
                        }
                    }
                }
            });

            cardInfo.setTradeTwo(params.getString("tradeTwo"));
            cardInfo.setTradeThree(params.getString("tradeThree"));
            // The track 2 and track 3 hex strings are joined into the single trade value that the
            // MAC data and the packet use.
            cardInfo.setTrade(params.getString("tradeTwo") + params.getString("tradeThree"));
            cardInfo.setTradeRandom(params.getString("random"));
            cardInfo.setPan(params.getString("pan"));
            cardInfo.setPanRandom(params.getString("random"));
            cardInfo.setSecurePan(null);
            cardInfo.setCardSerial(null);
            cardInfo.setExpireDate(params.getString("expireDate"));
            String amount;
            if (moneyInt >= 0) {
                amount = String.format("%012d", moneyInt);
            } else {
                // Unlike the chip start, the PIN prompt gets a fixed 12-character string instead
                // of zeros when no payment amount is set.
                amount = "FFFFFFFFFFFF";
            }
            // With inputPin false, as in card-number mode, a stripe read stops here after
            // onBackCardNo.
            if (inputPin) {
                try {
                    pinController.startInputPin(timeout, amount);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

        @Override
        public void onGetVersion(Version version) {
            Logger.i(" == onGetVersion ==");
            Device info = new Device();
            info.setTerminalId(version.getSn());
            info.setPsamNo(version.getKsn());
            info.setUid(version.getTerminalid());
            info.setSoftVersion(version.getSoftVer());
            info.setHardVersion(version.getHardVer());
            info.setBatteryLevel(version.getBatteryLevel() + "");
            info.setBatteryPercentage(version.getBatteryPercentage() + "");
            info.setScreenLight(version.getScreenLight() + "");

            // Two copies are stored: localDevice feeds the MAC and packet steps, and device ends
            // the wait in getDeviceInfo; device is written last.
            localDevice = info.clone();
            device = info.clone();
        }

        @Override
        public void onReset() {
            Logger.i(" == onReset ==");
            // Also fires after the reset that onEndPBOC sends at the end of each chip read.
            resetResult = true;
        }

        @Override
        public void onGetPSAMAndTerminal(String s) {

        }

        @Override
        public void onWaitForPBOCResult() {
            Logger.i(" == onWaitForPBOCResult == ");
        }

        @Override
        public void onPBOCResult(String result) {
            Logger.i(" == onPBOCResult == " + result);
            String amount;
            if (moneyInt >= 0) {
                amount = String.format("%012d", moneyInt);
            } else {
                amount = "FFFFFFFFFFFF";
            }

            final JSONObject params = JSON.parseObject(result);
            // The listener is checked before posting here, while the stripe path checks it inside
            // the posted task.
            if (mode == 2) {
                if (swiperListener != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            swiperListener.onBackCardNo(params.getString("pan"));
                        }
                    });
                }
            }
            // For chip cards the trade value is the icdata field; securePan and cardSerial come
            // from the result.
            cardInfo.setTrade(params.getString("icdata"));
            cardInfo.setTradeRandom(params.getString("random"));
            cardInfo.setPan(params.getString("pan"));
            cardInfo.setPanRandom(params.getString("random"));
            cardInfo.setSecurePan(params.getString("securePan"));
            cardInfo.setCardSerial(params.getString("cardSerial"));
            cardInfo.setExpireDate(params.getString("expireDate"));

            if (inputPin) {
                try {
                    pinController.startInputPin(timeout, amount);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                // Without a PIN step, as in card-number mode, the chip session ends at once;
                // onEndPBOC then resets the terminal.
                try {
                    pbocController.endPBOC(0);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onEndPBOC() {
            try {
                // Ends every chip session with a reset; the resulting onReset also sets
                // resetResult.
                terminalController.reset();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPBOCError() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (swiperListener != null) {
                        swiperListener.onYJEMVError(7, "读卡失败");
                    }
                }
            });
        }

        @Override
        public void onGetInputPin(byte[] pinBlock, byte[] encryptRandom) {
            cardInfo.setPinBlock(HexUtil.byte2HexStr(pinBlock));
            cardInfo.setPinBlockRandom(HexUtil.byte2HexStr(encryptRandom));
            Logger.i(" == onGetInputPin ==");
            Logger.i(pinBlock, Logger.TYPE.CODE16);

            // MAC input is the trade data, the first 8 hex digits (4 bytes) of the trade random
            // value, the PIN block and 4 bytes of its random value, then the terminal id, PSAM
            // number and orderId converted by toASCII.
            StringBuffer macData = new StringBuffer();
            macData.append(cardInfo.getTrade());
            macData.append(cardInfo.getTradeRandom().substring(0, 8));
            macData.append(cardInfo.getPinBlock());
            macData.append(cardInfo.getPinBlockRandom().substring(0, 8));
            macData.append(localDevice.getTerminalId());
            macData.append(localDevice.getPsamNo());
            macData.append(HexUtil.toASCII(orderId));

            Logger.i(" mac == " + macData.toString());

            try {
                // Uses the transLogo of the current startPOS and the orderId it stored; the MAC
                // comes back in onGetMac.
                terminalSafeController.calMac(HexUtil.hexStr2Bytes(transLogo), HexUtil.hexStr2Bytes(macData.toString()));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onInputPinEmpty() {
            Logger.i(" == onInputPinEmpty == ");
            // The PIN block is cleared so onGetMac writes a zero PIN length; the MAC data then
            // leaves out both PIN parts.
            cardInfo.setPinBlock(null);
            StringBuffer macData = new StringBuffer();
            macData.append(cardInfo.getTrade());
            macData.append(cardInfo.getTradeRandom().substring(0, 8));
            macData.append(localDevice.getTerminalId());
            macData.append(localDevice.getPsamNo());
            macData.append(HexUtil.toASCII(orderId));

            Logger.i(" mac == " + macData.toString());

            try {
                terminalSafeController.calMac(HexUtil.hexStr2Bytes(transLogo), HexUtil.hexStr2Bytes(macData.toString()));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onWaitForInputPin() {
            Logger.i(" == onWaitForInputPin ==");
        }

        @Override
        public void onInputPinCancel() {
            Logger.i(" == onInputPinCancel ==");
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (swiperListener != null) {
                        swiperListener.onYJEMVError(5, "取消输密");
                    }
                }
            });
        }

        @Override
        public void onInputPinTimeout() {
            Logger.i(" == onInputPinTimeout ==");
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (swiperListener != null) {
                        swiperListener.onYJEMVError(6, "输密超时");
                    }
                }
            });
        }

        @Override
        public void onGetMac(byte[] mac) {
            Logger.i(" == onGetMac == ");
            Logger.i(mac, Logger.TYPE.CODE16);
            Logger.i(cardInfo);

            // Builds the reply as one hex string: a fixed header chosen by card type, a total
            // length, then the body; format gives lowercase digits and the whole string is
            // upper-cased before delivery.
            StringBuffer allDatas = new StringBuffer();
            StringBuffer bodyBuffer = new StringBuffer();

            if (cardType == 0) {
                // Magnetic-stripe card, cardType 0.
                allDatas.append("FB00");
                bodyBuffer.append("00");
                // Each length field is a 2-digit hex byte count, e.g. a 38-digit tradeTwo hex
                // string is 19 bytes and is written as "13".
                bodyBuffer.append(String.format("%02x", cardInfo.getTradeTwo().length() / 2));
                bodyBuffer.append(String.format("%02x", cardInfo.getTradeThree().length() / 2));
                // Byte length of the 8 hex digits of the trade random value appended below.
                bodyBuffer.append("04");
                // Combined byte length of terminal id and PSAM number, e.g. 16 + 20 hex digits
                // gives 18, written as "12".
                bodyBuffer.append(String.format("%02x", (localDevice.getTerminalId().length() + localDevice.getPsamNo().length()) / 2));
                // The PAN length is its character count, not halved, and the PAN itself is written
                // through toASCII.
                bodyBuffer.append(String.format("%02x", cardInfo.getPan().length()));
                bodyBuffer.append(cardInfo.getTrade());
                bodyBuffer.append(cardInfo.getTradeRandom().substring(0, 8));
                bodyBuffer.append(localDevice.getTerminalId());
                bodyBuffer.append(localDevice.getPsamNo());
                bodyBuffer.append(HexUtil.toASCII(cardInfo.getPan()));
                if (TextUtils.isEmpty(cardInfo.getPinBlock())) {
                    bodyBuffer.append("00");
                } else {
                    // Length covers the PIN block plus 4 random bytes, e.g. a 16-digit PIN block
                    // gives 8 + 4 = 12, written as "0c".
                    bodyBuffer.append(String.format("%02x", (cardInfo.getPinBlock().length() / 2) + 4));
                    bodyBuffer.append(cardInfo.getPinBlock());
                    bodyBuffer.append(cardInfo.getPinBlockRandom().substring(0, 8));
                }
            } else {
                // Header differs between contact (cardType 1) and contactless chip cards.
                if (cardType == 1) {
                    allDatas.append("FA00");
                } else {
                    allDatas.append("DA00");
                }
                // Chip data length takes 4 hex digits, e.g. 300 hex digits are 150 bytes, written
                // as "0096".
                bodyBuffer.append(String.format("%04x", cardInfo.getTrade().length() / 2));
                bodyBuffer.append("04");
                // Two 4-byte fields follow: the trade random slice and the PAN random slice.
                bodyBuffer.append("04");
                bodyBuffer.append(String.format("%02x", (localDevice.getTerminalId().length() + localDevice.getPsamNo().length()) / 2));
                bodyBuffer.append(String.format("%02x", cardInfo.getSecurePan().length() / 2));
                bodyBuffer.append(cardInfo.getTrade());
                bodyBuffer.append(cardInfo.getTradeRandom().substring(0, 8));
                bodyBuffer.append(localDevice.getTerminalId());
                bodyBuffer.append(localDevice.getPsamNo());
                bodyBuffer.append(cardInfo.getSecurePan());
                bodyBuffer.append(cardInfo.getPanRandom().substring(0, 8));
                bodyBuffer.append(HexUtil.toASCII(cardInfo.getCardSerial()));
                if (TextUtils.isEmpty(cardInfo.getPinBlock())) {
                    bodyBuffer.append("00");
                } else {
                    bodyBuffer.append(String.format("%02x", (cardInfo.getPinBlock().length() / 2) + 4));
                    bodyBuffer.append(cardInfo.getPinBlock());
                    bodyBuffer.append(cardInfo.getPinBlockRandom().substring(0, 8));
                }
            }
            // Both branches end with the expiry date written through toASCII and the MAC bytes as
            // hex.
            bodyBuffer.append(HexUtil.toASCII(cardInfo.getExpireDate()));
            bodyBuffer.append(HexUtil.byte2HexStr(mac));

            // Total length counts the body in bytes, e.g. 200 hex digits give 100, then toHexLen
            // and byte2HexStr turn it into the hex length field.
            String allLen = HexUtil.byte2HexStr(HexUtil.toHexLen(bodyBuffer.length() / 2));
            Logger.i(" allLen == " + allLen);
            allDatas.append(allLen);
            allDatas.append(bodyBuffer);
            Logger.i(allDatas.toString());

            // The packet is sent only if a listener is set at this moment; the posted task reads
            // cardInfo and allDatas when it runs.
            if (swiperListener != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        swiperListener.onGetTrackData(cardInfo.getPan(), allDatas.toString().toUpperCase());
                    }
                });
            }
            // Chip reads end their session here, which leads to onEndPBOC and a terminal reset;
            // stripe reads send nothing further.
            if (cardType != 0) {
                try {
                    pbocController.endPBOC(0);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onScreenDisplay() {
            Logger.i(" == onScreenDisplay == ");
        }
    }


}
