package com.raldalix.ad.extend.che.utils;

import android.content.Context;

// Checks for installed apps.
public class AppUtil {

	// True for this app's own package and for any installed one.
	public static boolean checkMySelfAPP(Context context, String pkg) {
		try {
			context.getPackageManager().getPackageInfo(pkg, 0);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
