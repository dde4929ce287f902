// Stand-in for the loan SDK's set-up (vendor code, not served): records the context and version that the app
// hands in; SDKExternalAPI.start refuses to run before it.
package com.quanora.iloanlib.platform.utils;

import android.content.Context;

public class IloanLibFactory {
    private static Context context;
    private static String version;

    public static void init(Context ctx, String libVersion) {
        context = ctx.getApplicationContext();
        version = libVersion;
    }

    public static boolean isInited() {
        return context != null && version != null;
    }
}
