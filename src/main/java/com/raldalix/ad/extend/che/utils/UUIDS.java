package com.raldalix.ad.extend.che.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

// Makes device ids and keeps the current one in the app's preferences.
public class UUIDS {

	private SharedPreferences mPreferences;

	private UUIDS(Context context) {
		mPreferences = context.getSharedPreferences("uuids", Context.MODE_PRIVATE);
	}

	public static String getUUID() {
		return UUID.randomUUID().toString();
	}

	public static UUIDS buidleID(Context context) {
		return new UUIDS(context);
	}

	public void updateUUID(String id) {
		mPreferences.edit().putString("uuid", id).apply();
	}
}
