package com.vallanor.impay.ui.rongfutong;

import android.app.Application;

import com.vallanor.impay.widget.keyboard.DefineKeyboardUtil;

/**
 * The app's Application class (manifest). The first thing Android starts.
 */
public class JfpalApplication extends Application {
	/** The custom keyboard of the screen that shows one (NoCardPayYBConfirmActivity). */
	public static DefineKeyboardUtil mDefineKeyboardUtil;
}
