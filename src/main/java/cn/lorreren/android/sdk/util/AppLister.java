/*
 * Walks the package manager's installed-package list and keeps the package names whose application
 * flags lack FLAG_SYSTEM, in the order the package manager returns them.
 */
package cn.lorreren.android.sdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the package names of the installed third-party (non-system) apps.
 */
public class AppLister {

	private final Context context;

	public AppLister(Context context) {
		this.context = context;
	}

	public List<String> getApps() {
		List<String> apps = new ArrayList<String>();
		for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
			// Entries with no applicationInfo are skipped, because their flags can't be checked.
			if (info.applicationInfo != null && (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				apps.add(info.packageName);
			}
		}
		return apps;
	}
}
