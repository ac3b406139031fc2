/** Stand-in for the Unity Ads SDK: its placements become ready a moment after init, show plays one through and it reloads. */
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class UnityAds {
    private static final String TAG = "UnityAds";
    /**
     * These placements are fixed, while the real SDK takes placements from the game's server
     * configuration.
     */
    private static final String[] PLACEMENTS = {"video", "rewardedVideo"};
    private static final Set<String> ready = new HashSet<String>();
    private static IUnityAdsListener listener;
    private static boolean initialized;

    public enum FinishState {
        ERROR, SKIPPED, COMPLETED
    }

    public enum UnityAdsError {
        NOT_INITIALIZED, INTERNAL_ERROR, SHOW_ERROR
    }

    public static void setListener(IUnityAdsListener unityAdsListener) {
        listener = unityAdsListener;
    }

    public static void setDebugMode(boolean debugMode) {
        Log.i(TAG, "setDebugMode " + debugMode);
    }

    public static void initialize(Activity activity, String gameId, IUnityAdsListener unityAdsListener, boolean testMode) {
        Log.i(TAG, "initialize " + gameId + " testMode=" + testMode);
        if (unityAdsListener != null) {
            listener = unityAdsListener;
        }
        initialized = true;
        ready.clear();
        for (String placementId : PLACEMENTS) {
            load(placementId);
        }
    }

    private static void load(final String placementId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ready.add(placementId);
                Log.i(TAG, "ready " + placementId);
                if (listener != null) {
                    listener.onUnityAdsReady(placementId);
                }
            }
        });
    }

    public static boolean isReady(String placementId) {
        return placementId != null && ready.contains(placementId);
    }

    public static void show(Activity activity, String placementId) {
        Log.i(TAG, "show " + placementId);
        if (!isReady(placementId)) {
            if (listener != null) {
                listener.onUnityAdsError(initialized ? UnityAdsError.SHOW_ERROR : UnityAdsError.NOT_INITIALIZED,
                        "placement not ready: " + placementId);
            }
            return;
        }
        // Start and a COMPLETED finish fire synchronously in this call, while the real SDK plays
        // the ad in its own activity and reports the finish later, possibly as SKIPPED or ERROR.
        ready.remove(placementId);
        if (listener != null) {
            listener.onUnityAdsStart(placementId);
            listener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
        }
        load(placementId);
    }
}
