/*
 * Logs info lines under the tag impay only when Constants.DEBUG is true; a null message logs as
 * "null".
 */
package com.vallanor.impay.utils;

import android.util.Log;

import com.vallanor.impay.base.Constants;

public class LogUtil {
	private static final String TAG = "impay";

	/** Logs only in debug builds. */
	public static void printInfo(String msg) {
		if (Constants.DEBUG) {
			Log.i(TAG, String.valueOf(msg));
		}
	}
}
