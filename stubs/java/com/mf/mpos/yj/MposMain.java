// Stand-in for the MF60 reader SDK (vendor code, not served) and the reader behind it. Scanning uses the phone's
// BluetoothAdapter discovery; the card held to the reader is the one setCard gives (set by a run or a test).
package com.mf.mpos.yj;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.mf.mpos.pub.CommEnum;

public class MposMain {
    private static MposMain mposMain;
    private static String cardNo;
    private static String cardTrack;

    private final Context context;
    private final MposListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BluetoothDevice device;

    private MposMain(Context context, MposListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    public static MposMain getMposMain(Context context, MposListener listener) {
        if (mposMain == null)
            mposMain = new MposMain(context, listener);
        return mposMain;
    }

    /** The card on the simulated reader: its number and track data; null for no card. */
    public static void setCard(String pan, String trackData) {
        cardNo = pan;
        cardTrack = trackData;
    }

    public void startScanDevice() {
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            listener.onBloothNotOpen();
            return;
        }
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                    listener.onFindDevice((BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
                } else {
                    c.unregisterReceiver(this);
                    listener.onFinishFindDevice();
                }
            }
        }, filter);
        adapter.startDiscovery();
    }

    public void conectionDevice(BluetoothDevice dev, boolean autoConnect) {
        BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
        device = dev;
        handler.post(new Runnable() {
            public void run() {
                listener.onDeviceConnected();
            }
        });
    }

    public int finishInitDevice(String shopId, String termId, String shopName) {
        return device == null ? -1 : 0;
    }

    public int startPOS(String orderId, String transLogo, double amount, CommEnum.TRANSTYPE type, int timeout) {
        return readCard(true);
    }

    public void startGetCardNo() {
        readCard(false);
    }

    public void cancelWaitForCard() {
    }

    private int readCard(final boolean withTrack) {
        if (device == null)
            return -1;
        final String pan = cardNo;
        final String track = cardTrack;
        handler.post(new Runnable() {
            public void run() {
                if (pan == null)
                    listener.onYJEMVError(3, "刷卡超时");
                else if (withTrack)
                    listener.onGetTrackData(pan, track);
                else
                    listener.onBackCardNo(pan);
            }
        });
        return 0;
    }
}
