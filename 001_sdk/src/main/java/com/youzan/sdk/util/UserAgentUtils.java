/*
 * Builds a user-agent string in the VM's own format, Runtime/version (Linux; Android release;
 * model Build/display; client tag), from the java.vm.version property, Build fields and
 * ClientInfo's tag. getRuntimeName picks ART or Dalvik from the VM's major version. buildUserAgent
 * appends a further agent string to this.
 */
package com.youzan.sdk.util;

import android.content.Context;
import android.os.Build;

import com.youzan.sdk.http.engine.ClientInfo;

public final class UserAgentUtils {
	/**
	 * vm style user-agent with the given user-agent appended
	 */
	public static String buildUserAgent(Context context, String wechatUserAgent) {
		String vmVersion = getVmVersion();
		String userAgent = String.format("%s/%s (%s; %s %s; %s Build/%s; %s)",
				getRuntimeName(vmVersion),
				vmVersion,
				"Linux",
				"Android",
				Build.VERSION.RELEASE,
				Build.MODEL,
				Build.DISPLAY,
				ClientInfo.getClientTag(context));

		// The given string is appended after one space as is; a null argument yields a trailing
		// null.
		return userAgent + " " + wechatUserAgent;
	}

	/**
	 * vm style user-agent
	 */
	@SuppressWarnings("unused")
	private static String buildDefaultUserAgent(Context context) {
		String vmVersion = getVmVersion();
		return String.format("%s/%s (%s; %s %s; %s Build/%s; %s)",
				getRuntimeName(vmVersion),
				vmVersion,
				"Linux",
				"Android",
				Build.VERSION.RELEASE,
				Build.MODEL,
				Build.DISPLAY,
				ClientInfo.getClientTag(context));
	}

	/**
	 * get vm version
	 */
	private static String getVmVersion() {
		return System.getProperty("java.vm.version");
	}

	/**
	 * get runtime name
	 * eg: ART / Dalvik
	 */
	public static String getRuntimeName(String systemVmVersion) {
		try {
			if (systemVmVersion != null) {
				// Parses the digits before the first dot, e.g. 2.1.0 gives 2 and ART while 1.6.0
				// gives 1 and Dalvik; a version with no dot makes indexOf return -1 and substring
				// throw, which is caught and falls through to Dalvik.
				int mainVersion = Integer.parseInt(systemVmVersion.substring(0,
						systemVmVersion.indexOf(".")));
				if (mainVersion >= 2) {
					return "ART";
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// default Dalvik
		return "Dalvik";
	}
}
