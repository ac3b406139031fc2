/** Stand-in for the Audience Network SDK's rewarded video: loads a moment later, show plays it through. */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class RewardedVideoAd implements Ad {
    private static final String TAG = "RewardedVideoAd";
    private final String placementId;
    private RewardedVideoAdListener listener;
    private boolean loaded;
    private boolean destroyed;

    public RewardedVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    /**
     * Only logs; the real SDK passes reward data on for server-side reward checks.
     */
    public void setRewardData(RewardData rewardData) {
        Log.i(TAG, "setRewardData " + rewardData.userId + " " + rewardData.currency);
    }

    public void loadAd() {
        Log.i(TAG, "loadAd " + placementId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                loaded = true;
                Log.i(TAG, "loaded " + placementId);
                if (listener != null) {
                    listener.onAdLoaded(RewardedVideoAd.this);
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /**
     * Completes and closes inside show; the real SDK calls these after playback and closing.
     */
    public boolean show() {
        Log.i(TAG, "show " + placementId + " loaded=" + loaded);
        if (!loaded) {
            return false;
        }
        loaded = false;
        if (listener != null) {
            listener.onLoggingImpression(this);
            listener.onRewardedVideoCompleted();
            listener.onRewardedVideoClosed();
        }
        return true;
    }

    public void destroy() {
        Log.i(TAG, "destroy " + placementId);
        destroyed = true;
        loaded = false;
        listener = null;
    }
}
