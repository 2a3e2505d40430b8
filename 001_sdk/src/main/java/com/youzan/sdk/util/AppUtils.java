/*
 * Answers questions about the running app from a Context: whether the current process is the app's
 * main process, what app user-agent token to send, and whether any network is up. isMainProcess
 * looks up the current process's name through getProcessName and compares it with the package
 * name, since Android's default process is named after the package. getAppUserAgent reads the
 * installed version from PackageManager, and hasNetworkConnection scans every NetworkInfo the
 * ConnectivityManager reports.
 */
package com.youzan.sdk.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.List;

public final class AppUtils {

	public static boolean isMainProcess(Context context) {
		if (context == null) {
			return false;
		}

		// This is the pid of whichever process runs this call; only its name, looked up below,
		// decides the answer.
		int mainProcessId = android.os.Process.myPid();
		String mainProcessName = getProcessName(context, mainProcessId);

		// A null name counts as not main; it comes back when the service or process list is
		// unavailable or the pid is not listed.
		if (mainProcessName != null) {
			return mainProcessName.equals(context.getPackageName());
		}

		return false;
	}

	/**
	 * Scans the running app processes for the entry with this pid and returns its name, or null
	 * when the context, the ActivityManager or the list is null or nothing matches.
	 */
	private static String getProcessName(final Context context, final int processId) {
		if (context != null) {
			final ActivityManager activityManager;
			if ((activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)) != null) {
				final List<ActivityManager.RunningAppProcessInfo> processInfoList;
				if ((processInfoList = activityManager.getRunningAppProcesses()) != null) {
					for (ActivityManager.RunningAppProcessInfo p : processInfoList) {
						if (p.pid == processId) {
							return p.processName;
						}
					}
				}
			}
		}

		return null;
	}

	/**
	 * Builds App/<package>_v<versionName>, e.g. App/com.a.b_v2.1 for version 2.1; a null
	 * versionName gives _vnull by string concatenation, and any exception is printed and yields
	 * null.
	 */
	public static String getAppUserAgent(Context context) {
		String userAgentResult = null;
		try {
			String pkgName = context.getPackageName();
			PackageManager packageManager = context.getPackageManager();
			PackageInfo info = packageManager.getPackageInfo(pkgName, 0);
			String name = info.versionName;
			userAgentResult = "App/" + pkgName + "_v" + name;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userAgentResult;
	}

	@SuppressWarnings("unused")
	private static boolean hasNetworkConnection(Context context) {
		if (context!= null) {
			Context applicationContext = context.getApplicationContext();
			if (applicationContext != null) {
				ConnectivityManager connectivityService = (ConnectivityManager) applicationContext
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				if (connectivityService != null) {
					NetworkInfo[] networks = connectivityService.getAllNetworkInfo();

					if (networks != null) {
						// The first network that is CONNECTED or CONNECTING returns true; a null
						// context, service or array, or an empty array, gives false.
						for (int i = 0; i < networks.length; i++) {
							if (networks[i].getState() == NetworkInfo.State.CONNECTED
									|| networks[i].getState() == NetworkInfo.State.CONNECTING) {
								return true;
							}
						}
					}
				}
			}
		}

		return false;
	}

}
