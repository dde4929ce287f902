package cn.lorreren.android.sdk.entity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Reads the battery and CPU files of the kernel and the last battery broadcast.
 */
public class BatteryInfo {

	/** The kernel's battery record ("POWER_SUPPLY_...=..." lines), "" when there is none. */
	public static String readInfo() {
		return readFile("/sys/class/power_supply/battery/uevent");
	}

	public static String readCpuInfo() {
		return readFile("/proc/cpuinfo");
	}

	/** The sticky battery broadcast as "level=..,scale=..,status=..,...", "" when there is none. */
	public static String readState(Context context) {
		Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if (intent == null) {
			return "";
		}
		return "level=" + intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
				+ ",scale=" + intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
				+ ",status=" + intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
				+ ",health=" + intent.getIntExtra(BatteryManager.EXTRA_HEALTH, -1)
				+ ",plugged=" + intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1)
				+ ",voltage=" + intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1)
				+ ",temperature=" + intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1)
				+ ",technology=" + intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
	}

	/** The whole text of a file, "" when it can't be read. */
	public static String readFile(String path) {
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} catch (Exception e) {
			return "";
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
			}
		}
	}
}
