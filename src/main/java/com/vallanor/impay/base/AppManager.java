package com.vallanor.impay.base;

import java.util.Stack;

import android.app.Activity;
import android.content.Context;

/**
 * Keeps the open screens so that the app can close them all at once.
 */
public class AppManager {
	private static Stack<Activity> activityStack = new Stack<Activity>();
	private static AppManager instance;

	private AppManager() {
	}

	public static AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/** Removes the screen from the stack and finishes it if it is still open. */
	public void finishActivity(Activity activity) {
		if (activity != null) {
			activityStack.remove(activity);
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/** Closes every open screen; the process itself is left to the system. */
	public void AppExit(Context context) {
		while (!activityStack.isEmpty()) {
			finishActivity(activityStack.peek());
		}
	}
}
