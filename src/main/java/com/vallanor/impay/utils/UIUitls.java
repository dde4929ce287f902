/*
 * Stand-alone static UI helpers with no shared state: a login check against the SETTINGINFOS
 * preferences, dip-to-pixel conversion, a two-decimal limit for amount fields, reading and setting
 * screen brightness, and saving a view's drawing as a PNG file.
 */
package com.vallanor.impay.utils;

import java.io.FileOutputStream;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.vallanor.impay.ui.rongfutong.LoginActivity;

public class UIUitls {

	/** Opens the login when nobody is logged in; true when it did. */
	public static boolean loginOrRegist(Activity activity) {
		SharedPreferences settings = activity.getSharedPreferences("SETTINGINFOS", Context.MODE_PRIVATE);
		// Counts as logged in only when isLogin is true and the token is present and not "0000". A
		// missing token defaults to "0000", so it counts as logged out.
		if (settings.getBoolean("isLogin", false) && !"0000".equals(settings.getString("token", "0000"))) {
			return false;
		}
		activity.startActivity(new Intent(activity, LoginActivity.class));
		return true;
	}

	public static int dip2px(Context context, float dip) {
		// Adding 0.5 before the int cast rounds to the nearest pixel: 3 dip at density 1.5 gives
		// 4.5 + 0.5, which becomes 5.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** Keeps the amount in the field to two decimals. */
	public static void moneyEtLimit(final TextView textView) {
		textView.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				int dot = s.toString().indexOf('.');
				// For "12.345", dot is 2 and the length is 6, and 6 - 2 = 4 > 3, so text from
				// index 5 is cut, leaving "12.34". The delete calls this again, but then 5 - 2 = 3
				// and nothing more is cut.
				if (dot >= 0 && s.length() - dot > 3) {
					s.delete(dot + 3, s.length());
				}
			}
		});
	}

	/** The screen's brightness, 0-255. */
	public static int getScreenBrightness(Activity activity) {
		try {
			return Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
		} catch (Settings.SettingNotFoundException e) {
			// Falls back to full brightness when the system setting is missing.
			return 255;
		}
	}

	/** Sets the brightness of this screen's window, 0-255. */
	public static void setScreenBrightness(Activity activity, int brightness) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		// Window brightness is a 0–1 fraction, so 128 becomes about 0.5.
		lp.screenBrightness = brightness / 255f;
		activity.getWindow().setAttributes(lp);
	}

	/** Saves what the view shows as a PNG file at path. */
	public static void getImageFile(Context context, View view, String path) {
		try {
			// The view must already be laid out; a zero width or height makes createBitmap throw,
			// which is caught and logged below.
			Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
			view.draw(new Canvas(bitmap));
			FileOutputStream out = new FileOutputStream(path);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (Exception e) {
			LogUtil.printInfo(e.toString());
		}
	}
}
