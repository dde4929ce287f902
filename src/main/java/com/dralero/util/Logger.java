/*
 * Static logging facade behind one switch: no method writes anything until setDEBUG enables
 * output, and the single-argument forms log under the fixed tag.
 */
package com.dralero.util;

import android.util.Log;

/**
 * SDK 日志，DEBUG 关闭时不输出
 */
public class Logger {

    private static final String TAG = "dralero";

    private static boolean DEBUG = false;

    public enum TYPE {
        CODE16
    }

    public static void setDEBUG(boolean debug, boolean verbose) {
        // Either flag enables all output; for example (false, true) turns logging on.
        DEBUG = debug || verbose;
    }

    public static void v(String tag, String msg) {
        if (DEBUG) Log.v(tag, msg);
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(Object obj) {
        i(TAG, String.valueOf(obj));
    }

    public static void i(String tag, String msg) {
        if (DEBUG) Log.i(tag, msg);
    }

    public static void i(byte[] data, TYPE type) {
        i(TAG, data, type);
    }

    public static void i(String tag, byte[] data, TYPE type) {
        // The TYPE argument is ignored; bytes are always logged as uppercase hex without
        // separators, and null logs "".
        if (DEBUG) Log.i(tag, HexUtil.byte2HexStr(data));
    }
}
