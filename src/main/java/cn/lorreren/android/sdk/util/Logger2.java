package cn.lorreren.android.sdk.util;

import android.util.Log;

/**
 * Log switches of the SDK and the texts that getDeviceInfo returns in place of the encoded
 * device information when it fails.
 */
public class Logger2 {

	public static boolean stackTraceEnabled = false;

	private static boolean debugEnabled = false;
	private static boolean infoEnabled = false;
	private static boolean errorEnabled = false;

	public static void debug(boolean debuggable) {
		debugEnabled = debuggable;
	}

	public static void info(boolean infoable) {
		infoEnabled = infoable;
	}

	public static void error(boolean errorable) {
		errorEnabled = errorable;
	}

	public static void logDebug(String tag, String msg) {
		if (debugEnabled) {
			Log.d(tag, msg);
		}
	}

	public static void logInfo(String tag, String msg) {
		if (infoEnabled) {
			Log.i(tag, msg);
		}
	}

	public static void logError(String tag, String msg) {
		if (errorEnabled) {
			Log.e(tag, msg);
		}
	}

	public static String errorResult(String msg) {
		return "error: " + msg;
	}

	public static String exceptionResult(Exception e) {
		return "exception: " + e;
	}
}
