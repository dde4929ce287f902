/*
 * Collects device attributes into one shared DeviceInfo and hands them out as a URL-safe Base64
 * JSON string. init keeps the application context, opens the preferences file and the telephony
 * and Wi-Fi services, registers a battery receiver when allowed, then starts TelephonyCollector
 * and SystemCollector on their own threads, which read these static fields and write into
 * deviceInfo. getDeviceInfo can be called at any time after that. It adds the values stored in the
 * preferences and encodes whatever the threads have written so far. initWithOptions sets
 * gpsSkipLevel before running init, and finishDeviceInfo unregisters the receiver.
 */
package cn.lorreren.android.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import cn.lorreren.android.sdk.util.BatteryReceiver;
import cn.lorreren.android.sdk.util.Logger2;
import cn.lorreren.android.sdk.entity.DeviceInfo;
import cn.lorreren.android.sdk.entity.EntityBootstrap;

import java.util.Map;

public class DeviceManager {

	/**
	 * The single record that both collector threads and toEncodedJson write into; it is created
	 * once and never replaced.
	 */
	static DeviceInfo deviceInfo = new DeviceInfo();

	/**
	 * Set by init, or lazily by getDeviceInfo; toEncodedJson reads battery values and fmUdid from
	 * it on every call, so it must be non-null before encoding.
	 */
	private static SharedPreferences prefs = null;

	private static final String tag = "DeviceManager";
	/**
	 * Assigned in init before the collector threads start, because both threads call it directly.
	 */
	static TelephonyManager telephonyManager = null;
	/**
	 * Non-null only while registered; the null check in init means repeated init calls register
	 * one receiver, and finishDeviceInfo clears it.
	 */
	public static BatteryReceiver batteryReceiver = null;

	/**
	 * Always an application context, since both init paths call getApplicationContext before
	 * storing it.
	 */
	static Context mContext;

	static WifiManager wifiManager = null;

	// 0: cell location is read in the collector thread, 1: read when the info is requested, 2: not read
	static int gpsSkipLevel = 0;

	/**
	 * Returns the version of this SDK.
	 * 
	 * @return a string containing the version of this SDK.
	 */
	public static String getVersion() {
		return "1.1.0.66308";
	}

	/**
	 * These three methods only forward a flag to Logger2's debug, info and error switches.
	 */
	public static void debug(boolean debuggable){
		Logger2.debug(debuggable);
	}

	public static void info(boolean infoable) {
		Logger2.info(infoable);
	}

	public static void errer(boolean errorable) {
		Logger2.error(errorable);
	}

	/**
	 * Initiates the DeviceManager component to set up the environment to
	 * collect device information.
	 * 
	 * @param context
	 *            Application's environment.
	 */
	public static void init(Context context) {
		Log.i(tag, "Acme Android SDK 版本号: " + getVersion());
		// Times only the synchronous part of init; the threads are started but not awaited, so
		// initTime excludes collection.
		long beginTime = System.currentTimeMillis();
		mContext = context.getApplicationContext();
		prefs = mContext.getApplicationContext().getSharedPreferences(
				"fmUdid_prefs", Context.MODE_PRIVATE);

		telephonyManager = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		wifiManager = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);
		try {
			// The permission is checked on the caller's context, but the receiver is registered on
			// the stored application context.
			if (context
					.checkCallingOrSelfPermission("android.permission.BATTERY_STATS") == PackageManager.PERMISSION_GRANTED
					&& batteryReceiver == null) {
				batteryReceiver = new BatteryReceiver(mContext);

				mContext
						.registerReceiver(
								batteryReceiver,
								new IntentFilter(
										Intent.ACTION_BATTERY_CHANGED));

				Logger2.logDebug(tag, "电量广播注册成功!");
			}
		} catch (Exception e) {
			Logger2.logDebug(tag, "BatterReceiver error");
			if (Logger2.stackTraceEnabled) {
				e.printStackTrace();
			}
		}

		EntityBootstrap.setup(mContext);

		// No handle to either thread is kept, so nothing waits for or stops them; results appear
		// in deviceInfo as each thread finishes.
		new Thread(new TelephonyCollector()).start();

		new Thread(new SystemCollector()).start();
		long costTime = System.currentTimeMillis() - beginTime;
		deviceInfo.setInitTime(costTime);
	}

	/**
	 * Returns the collected device information as a URL-safe Base64 string.
	 * 
	 * @return encoded device information.
	 */
	public static String getDeviceInfo() {
		// Uses the context stored by init; before init it is null, and the overload returns the
		// error result.
		return getDeviceInfo(mContext);
	}

	/**
	 * Returns the collected device information as a URL-safe Base64 string.
	 * 
	 * @return encoded device information.
	 */
	public static String getDeviceInfo(Context context) {
		String result = null;
		try {
			if (context == null) {
				result = Logger2.errorResult("context be equal to null");
			} else if (deviceInfo == null) {
				result = Logger2.errorResult("deviceInfo be equal to null");
			} else {
				// Opening prefs and the telephony service here lets this method encode even if
				// init has not set them. Telephony is needed only at level 1, where toEncodedJson
				// reads the cell location.
				if (prefs == null){
					prefs = context.getApplicationContext().getSharedPreferences("fmUdid_prefs", Context.MODE_PRIVATE);
				}
				if (gpsSkipLevel == 1 && telephonyManager == null){
					telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				}
				result = toEncodedJson();
			}
		} catch (Exception e) {
			Logger2.logDebug("DeviceManager", "getDeviceInfo error");
			if(Logger2.stackTraceEnabled) {
				e.printStackTrace();
			}
			// Failures come back as a result string from Logger2, never as a thrown exception.
			result =  Logger2.exceptionResult(e);
		}
		return result;
	}

	/**
	 * Initiates the DeviceManager component to set up the environment to
	 * collect device info.
	 * 
	 * @param context
	 *            Application's environment.
	 * @param options 参数选项, "skipGps" must be between 0 and 2
	 */
	public static void initWithOptions(Context context, Map options) {
		mContext = context.getApplicationContext();
		
		// A missing "skipGps" key unboxes null and throws NullPointerException, and a non-Integer
		// value throws ClassCastException. A value such as 3 throws IllegalArgumentException and
		// leaves the level unchanged.
		int tmpGpsSkipLevel = (Integer) options.get("skipGps");
		if (tmpGpsSkipLevel < 0 || tmpGpsSkipLevel > 2) {
			throw new IllegalArgumentException("0 <= skipGps <= 2");
		}
		gpsSkipLevel = tmpGpsSkipLevel;

		// The level is set before init starts TelephonyCollector, so that thread sees the chosen
		// value.
		init(mContext);
	}

	/**
	 * Finishes collecting device info by unregistering the battery receiver.
	 */
	public static void finishDeviceInfo() {
		// Nulling the field makes a second call do nothing.
		if (batteryReceiver != null) {
			mContext.unregisterReceiver(batteryReceiver);
			batteryReceiver = null;
			Logger2.logDebug(tag, "电量广播注销！");
		}
	}

	private static String toEncodedJson() {
		String result = "";
		try {
			// Level 1 reads the cell location at request time instead of in the collector thread.
			// A failure there is logged and encoding continues.
			if (gpsSkipLevel == 1) {
				try {
					CellLocation cellLocation = telephonyManager.getCellLocation();
					if (cellLocation != null) {
						deviceInfo.setCellLocation(cellLocation.toString());
					}
				} catch (Exception e) {
					Logger2.logError(tag, "获取GPS权限数据出错！");
					if (Logger2.stackTraceEnabled) {
						e.printStackTrace();
					}
				}
			}
			// Read fresh on each call, so the latest stored values are used. Absent keys give an
			// empty status, level 0 and usage false.
			deviceInfo.setBatteryStatus(prefs.getString("BartteyStatus", ""));
			deviceInfo.setBatteryLevel(prefs.getInt("BartteyLevel", 0));
			deviceInfo.setBatteryUsage(prefs.getBoolean("isBatteryUsage", false));
			String fmUdid = prefs.getString("fmUdid", "");
			deviceInfo.setFmUdid(fmUdid);
			// An empty fmUdid is only logged; it is still written and encoded.
			if (fmUdid.equals("")) {
				Logger2.logInfo("DeviceManager", "DeviceId,为空");
			} else {
				Logger2.logInfo("DeviceManager", "DeviecID:" + fmUdid);
			}

			String json = deviceInfo.toJsonString();
			if (json == null) {
				result = Logger2.errorResult("black_box is empty");
			} else {
				// Android's Base64 without NO_WRAP inserts line breaks, so they are stripped to
				// keep one line. URL_SAFE uses '-' and '_' in place of '+' and '/'.
				result = new String(Base64.encode(json.getBytes(), Base64.URL_SAFE), "utf8");
				result = result.replaceAll("\n", "");
				result = result.replaceAll("\r", "");
			}
		} catch (Exception e) {
			Logger2.logDebug(tag, "DeviceManager toJsonString error");
			if (Logger2.stackTraceEnabled) {
				e.printStackTrace();
			}
			result = Logger2.exceptionResult(e);
		}
		return result;
	}

}
