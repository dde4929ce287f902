package com.vallanor.impay.server;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.vallanor.impay.sim.SimulatedC821E;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (mvn -q test -Dtest=StartApp): Robolectric is the phone. It starts the
 * payment-server stand-in and the simulated C821E reader, then the app as Android does (its Application class, then the
 * manifest's launcher activity), and prints what the screen shows. -Dlogin=true logs the data
 * file's user in first; -Dentry=TEXT taps the launcher row with that text and prints the screen
 * it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Rule
	public PayServer server = new PayServer();

	@Test
	public void start() throws Exception {
		SimulatedC821E.start(RuntimeEnvironment.getApplication());
		if (Boolean.getBoolean("login")) {
			server.login();
		}
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		String launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0).activityInfo.name;
		System.out.println("application " + RuntimeEnvironment.getApplication().getClass().getName()
				+ ", server stand-in at " + server.url());
		Activity screen = show(main.setClassName(RuntimeEnvironment.getApplication(), launcher));
		String entry = System.getProperty("entry");
		if (entry != null) {
			AbsListView list = (AbsListView) list(screen.getWindow().getDecorView());
			for (int i = 0; i < list.getCount(); i++) {
				if (entry.equals(String.valueOf(list.getItemAtPosition(i)))) {
					list.performItemClick(null, i, i);
				}
			}
			show(shadowOf(screen).getNextStartedActivity());
		}
	}

	@SuppressWarnings("unchecked")
	private Activity show(Intent intent) throws Exception {
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("== " + cls.getName());
		print(activity.getWindow().getDecorView());
		return activity;
	}

	/** The screen's first list. */
	private View list(View view) {
		if (view instanceof AbsListView) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = list(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private void print(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof EditText) {
			System.out.println("  [" + ((EditText) view).getText() + "_____] " + ((EditText) view).getHint());
		} else if (view instanceof Button) {
			System.out.println("  (" + ((Button) view).getText() + ")");
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
