package com.raldalix.util;

import android.util.Log;

/**
 * Log that prints only from LOG_LEVEL up (android.util.Log levels).
 */
public class DLog {

    public static int LOG_LEVEL = Log.DEBUG;

    public static void i(String tag, String msg) {
        if (LOG_LEVEL <= Log.INFO) {
            Log.i(tag, msg);
        }
    }
}
