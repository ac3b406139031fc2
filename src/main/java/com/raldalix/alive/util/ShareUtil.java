/*
 * Reads and writes int and string values in the private "keep_alive" preferences file.
 */
package com.raldalix.alive.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept in the keep-alive's shared preferences.
 */
public class ShareUtil {

	private static final String NAME = "keep_alive";

	private static SharedPreferences get(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/** -1 when absent. */
	public static int getIntValue(Context context, String key) {
		return get(context).getInt(key, -1);
	}

	/**
	 * commit writes synchronously, so the value is stored when this returns, at the cost of
	 * blocking the calling thread.
	 */
	public static void saveIntValue(Context context, String key, int value) {
		get(context).edit().putInt(key, value).commit();
	}

	/** "" when absent. */
	public static String getStringValue(Context context, String key) {
		return get(context).getString(key, "");
	}

	/**
	 * commit writes synchronously, like saveIntValue.
	 */
	public static void saveStringValue(Context context, String key, String value) {
		get(context).edit().putString(key, value).commit();
	}
}
