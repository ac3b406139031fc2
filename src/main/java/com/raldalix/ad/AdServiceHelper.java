/*
 * Gives the ad code a debug log line, the place arguments that let a failed show be retried on
 * another engine, and the parsed sdk_config.json asset.
 */
package com.raldalix.ad;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.raldalix.ad.extend.AbsBaseAdRealize;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Scanner;

/**
 * Debug log, hand-off arguments and the config asset of the ad SDK.
 */
public class AdServiceHelper {

    private static final String TAG = "AdService";
    private static final String CONFIG_ASSET = "sdk_config.json";

    public static void Console(int code, String... args) {
        // Console(1030, "a", "2", "none") logs "1030:a,2,none" under the tag AdService.
        Log.d(TAG, code + ":" + TextUtils.join(",", args));
    }

    /**
     * The place of the ad that failed: its bounds for source 3 (a point), its parent for 2 (a view).
     */
    public static HashMap<String, Object> ConverArgs(int eventsource, AbsBaseAdRealize ad) {
        HashMap<String, Object> args = new HashMap<String, Object>();
        // Any other source, or a null ad, gives an empty map, which AdService treats as nothing to
        // retry.
        if (ad != null && eventsource == 3) {
            args.put("x", ad.Point_X);
            args.put("y", ad.Point_Y);
            args.put("w", ad.Point_W);
            args.put("h", ad.Point_H);
        } else if (ad != null && eventsource == 2) {
            args.put("view", ad.mParentView);
        }
        return args;
    }

    public static SdkConfig localSdkConfig(Context context) {
        try {
            InputStream in = context.getAssets().open(CONFIG_ASSET);
            // The \A delimiter makes next() return the whole stream as one token.
            Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
            SdkConfig config = new SdkConfig(new JSONObject(scanner.next()));
            in.close();
            return config;
        } catch (Exception e) {
            Log.e(TAG, "no config: " + e);
            return null;
        }
    }

    public static SdkConfig.AnalyticsConfig localAnaluticsConfig(Context context) {
        // The asset is read and parsed again on each call.
        SdkConfig config = localSdkConfig(context);
        return config == null ? null : config.analytics;
    }
}
