/*
 * Common base for the Bluetooth card readers. getSwiper picks the implementation for a device
 * type, and the caller registers its ISwiper callback. The caller then calls initializeSwiper,
 * searchDevice and connectDevice, and once connected reads a card with getCardNo or startSwipe. It
 * reports the server's answer with sendPayResult. Results come back through mISwiper, which stays
 * null until setISwiper runs, so it has to be set before searching.
 */
package com.vallanor.impay.blueswiper;

import android.content.Context;
import android.graphics.Bitmap;

import com.vallanor.impay.data.DevPrintInfo;

/**
 * 蓝牙刷卡器的统一接口，结果经 ISwiper 返回
 */
public abstract class BlueSwiper {

    /**
     * 蓝牙刷卡器类型
     */
    public enum BLUE_TYPES {
        ME30, ME15C, MF60, TY633, TY711, TYH711, A80, M60, ANF01, G30,
        P27, P84, C821E, WP30, M188, M198, M360, M361, ZF200
    }

    protected ISwiper mISwiper;
    protected BLUE_TYPES devType;
    protected boolean hasKeyboard;
    protected boolean isConnected;
    protected String connectDevAddress;

    /**
     * 按类型取刷卡器：MF60 与 TY 系列用 MF60Swiper，C821E 及同协议的设备用 C821ESwiper，其它类型没有刷卡器
     */
    public static BlueSwiper getSwiper(BLUE_TYPES type) {
        // Several types share one protocol: TY711 yields the MF60Swiper instance and M188 the
        // C821ESwiper one. ME30, A80, ZF200 and every other unlisted type yield null, which a
        // caller must check before use.
        switch (type) {
            case MF60:
            case TY633:
            case TY711:
            case TYH711:
                return MF60Swiper.getInstance();
            case C821E:
            case WP30:
            case M188:
            case M198:
            case M360:
            case M361:
                return C821ESwiper.getInstance();
            default:
                return null;
        }
    }

    public void setISwiper(ISwiper iSwiper) {
        mISwiper = iSwiper;
    }

    public abstract void initializeSwiper(Context con, BLUE_TYPES type);

    protected abstract void getDeviceInfo();

    public abstract void searchDevice();

    public abstract void stopSearch();

    public abstract void connectDevice(Object device);

    protected abstract void displayBalance(String balance);

    protected abstract void startSwipe(String orderId, String transLogNo, String amount);

    public abstract void cancelSwipe();

    protected abstract void sendPayResult(boolean result);

    protected abstract void printInfo(DevPrintInfo info, Bitmap handSignBmp);

    public abstract void getCardNo();
}
