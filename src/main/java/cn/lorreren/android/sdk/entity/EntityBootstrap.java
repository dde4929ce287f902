package cn.lorreren.android.sdk.entity;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Gives the installation its fmUdid: created once, kept in the "fmUdid_prefs" prefs, which
 * DeviceManager sends with every device information.
 */
public class EntityBootstrap {

	public static void setup(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("fmUdid_prefs", Context.MODE_PRIVATE);
		if (prefs.getString("fmUdid", "").equals("")) {
			prefs.edit().putString("fmUdid", UUID.randomUUID().toString()).commit();
		}
	}
}
