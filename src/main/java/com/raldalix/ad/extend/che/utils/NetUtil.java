/*
 * Static helpers that read the connection type and the app's label, package and version name.
 */
package com.raldalix.ad.extend.che.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

// Network and app facts sent with an ad request.
public class NetUtil {

	public static String getNetState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// No manager, no active network or an unconnected one all give "none"; any connected type
		// other than Wi-Fi is reported as "mobile".
		if (info == null || !info.isConnected()) {
			return "none";
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
	}

	public static String getAppName(Context context) {
		return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
	}

	public static String getAppPackName(Context context) {
		return context.getPackageName();
	}

	public static String getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			// Any lookup failure gives "" instead of throwing.
			return "";
		}
	}
}
