package com.vallanor.impay.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.vallanor.impay.utils.LogUtil;

/**
 * Started with the calling screen's simple name ("class") and an order number ("order_no"); it
 * logs them and stops.
 */
public class MyService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			LogUtil.printInfo(intent.getStringExtra("class") + " " + intent.getStringExtra("order_no"));
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}
}
