/** Stand-in for the analytics service: records the init and the custom events it is sent, and logs them. */
package com.raldalix.analytics.sdk;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.raldalix.ad.SdkConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AnalyticsManager {
    private static final String TAG = "AnalyticsManager";
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    public static int initCount;
    private static SdkConfig.AnalyticsConfig config;
    private static String initKey;

    public static boolean hasInit(SdkConfig.AnalyticsConfig analyticsConfig) {
        return initKey != null && analyticsConfig != null && initKey.equals(analyticsConfig.key);
    }

    public static void setConfig(SdkConfig.AnalyticsConfig analyticsConfig) {
        config = analyticsConfig;
    }

    public static void init(Application application, Context context, String key, String secret) {
        initKey = key;
        initCount++;
        Log.i(TAG, "init " + key + " config=" + (config != null ? config.key : null));
    }

    public static void sendCustomEvent(String category, String action, String value) {
        events.add(category + "/" + action + "/" + value);
        Log.i(TAG, "sendCustomEvent " + category + "/" + action + "/" + value);
    }
}
