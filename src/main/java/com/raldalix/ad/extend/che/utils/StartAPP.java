/*
 * Opens an ad's target with an ACTION_VIEW intent. An apk file goes to the package installer; a
 * url goes to Google Play, NineApps, or any app that handles it when no package is set. Every
 * start adds FLAG_ACTIVITY_NEW_TASK, so a non-activity context works.
 */
package com.raldalix.ad.extend.che.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

// Opens an ad's target: the apk installer, Google Play, NineApps or the browser.
public class StartAPP {

	private static final String GP_PACKAGE = "com.android.vending";
	private static final String NINEAPPS_PACKAGE = "com.mobile.indiapp";

	public static void startInstall(Context context, String apkPath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
		start(context, intent);
	}

	public static boolean isMarketUrl(String url) {
		return url != null && (url.startsWith("market://") || url.contains("play.google.com"));
	}

	public static boolean checkGPExist(Context context) {
		return AppUtil.checkMySelfAPP(context, GP_PACKAGE);
	}

	public static void openGooglePlay(Context context, String url) {
		open(context, url, GP_PACKAGE);
	}

	public static boolean hasInstallNineApps(Context context) {
		return AppUtil.checkMySelfAPP(context, NINEAPPS_PACKAGE);
	}

	public static boolean isNineAppsUrl(String url) {
		// String.valueOf turns a null host into "null", so contains does not throw.
		return url != null && (url.startsWith("nineapps://") || String.valueOf(Uri.parse(url).getHost()).contains("9apps"));
	}

	public static void openNineApps(Context context, String url) {
		open(context, url, NINEAPPS_PACKAGE);
	}

	public static void openUrlWebView(Context context, String url) {
		open(context, url, null);
	}

	private static void open(Context context, String url, String pkg) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// A null package lets the system pick any app that can view the url.
		intent.setPackage(pkg);
		start(context, intent);
	}

	private static void start(Context context, Intent intent) {
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// startActivity throws when no app handles the intent, such as a Play url with the store
		// missing; checkGPExist and hasInstallNineApps let callers test first.
		context.startActivity(intent);
	}
}
