package com.vallanor.impay.ui.rongfutong;

import android.app.Application;

/**
 * The app's Application class (manifest). The first thing Android starts.
 */
public class JfpalApplication extends Application {
}
