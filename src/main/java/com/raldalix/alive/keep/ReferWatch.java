/*
 * Sets a repeating wake-up alarm that starts KeepService every given number of seconds, with the
 * first start one interval from now.
 */
package com.raldalix.alive.keep;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * Restarts KeepService with a repeating alarm (before API 21).
 */
public class ReferWatch {

	public static void StartWatch(Context context, long seconds) {
		Intent intent = new Intent(context, KeepService.class);
		// The same intent and request code 0 give the same PendingIntent on repeat calls, so
		// setRepeating replaces the earlier alarm.
		PendingIntent pending = PendingIntent.getService(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarm.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				SystemClock.elapsedRealtime() + seconds * 1000, seconds * 1000, pending);
	}
}
