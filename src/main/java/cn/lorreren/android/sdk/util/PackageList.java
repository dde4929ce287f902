package cn.lorreren.android.sdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.List;

/**
 * The installed packages and the watched ones, which the collector reports by their index in
 * targetPackages: root managers and a hooking framework.
 */
public class PackageList {

	public final String[] targetPackages = { "com.noshufou.android.su", "eu.chainfire.supersu",
			"com.topjohnwu.magisk", "de.robv.android.xposed.installer" };

	public final List<PackageInfo> installedPackages;

	public PackageList(Context context) {
		installedPackages = context.getPackageManager().getInstalledPackages(0);
	}
}
