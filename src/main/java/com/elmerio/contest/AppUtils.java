/*
 * Collects package and process names through Android system services, each time into a new list of
 * strings. Running processes and tasks come from the activity manager, and installed packages come
 * from the package manager with system-flagged packages dropped. Contest.isRoot scans that last
 * list.
 */
package com.elmerio.contest;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class AppUtils {

	private static final String TAG = "AppUtils";

	public static enum AppFilter {
		SYSTEM, INSTALLED, ALL
	};

	/**
	 * Adds one entry per running process the activity manager reports, so a package that runs
	 * several processes can appear more than once.
	 */
	public static List<String> getRunningProcesses(Context context) {

		List<String> list = new ArrayList<String>();
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcessesInfo = am.getRunningAppProcesses();

		for (ActivityManager.RunningAppProcessInfo pid : appProcessesInfo) {
			list.add(pid.processName);
		}
		return list;
	}

	/**
	 * Integer.MAX_VALUE asks for every task. If reading them throws, the stack trace is printed
	 * and the names gathered so far are returned, possibly none.
	 */
	public static List<String> getRunningApps(Context context) {

		List<String> appsList = new ArrayList<String>();
		ActivityManager systemService = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		try {
			List<ActivityManager.RunningTaskInfo> tasks = systemService.getRunningTasks(Integer.MAX_VALUE);
			for (ActivityManager.RunningTaskInfo task : tasks) {
				appsList.add(task.baseActivity.toShortString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return appsList;
	}

	public static List<String> getInstalledApps(Context context) {

		final int DEF_FLAGS = PackageManager.GET_META_DATA;
		List<String> list = new ArrayList<String>();

		final PackageManager pm = context.getPackageManager();
		List<ApplicationInfo> packages = pm.getInstalledApplications(DEF_FLAGS);

		for (ApplicationInfo pkgInfo : packages) {
			if (!isSystemPackage(pkgInfo)) {
				list.add(pkgInfo.packageName);
			}
		}
		return list;
	}

	private static boolean isSystemPackage(ApplicationInfo pkgInfo) {
		return (pkgInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
	}
}
