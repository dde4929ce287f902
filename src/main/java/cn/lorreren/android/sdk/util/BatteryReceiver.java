package cn.lorreren.android.sdk.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;

/**
 * Keeps the last battery broadcast in the "fmUdid_prefs" prefs, under the keys that
 * DeviceManager reads: status text, level in percent, and whether the device runs on battery.
 */
public class BatteryReceiver extends BroadcastReceiver {

	// indexed by BatteryManager.BATTERY_STATUS_* (1 unknown .. 5 full)
	private static final String[] STATUS = { "unknown", "unknown", "charging", "discharging", "not charging", "full" };

	private final SharedPreferences prefs;

	public BatteryReceiver(Context context) {
		prefs = context.getSharedPreferences("fmUdid_prefs", Context.MODE_PRIVATE);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		prefs.edit()
				.putString("BartteyStatus", status >= 0 && status < STATUS.length ? STATUS[status] : STATUS[0])
				.putInt("BartteyLevel", scale > 0 ? level * 100 / scale : level)
				.putBoolean("isBatteryUsage", intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) == 0)
				.apply();
	}
}
