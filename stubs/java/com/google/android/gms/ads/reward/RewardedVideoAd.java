/** Stand-in for the AdMob SDK's rewarded video: loads a moment later, show plays it through and rewards. */
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    private static final String TAG = "RewardedVideoAd";
    private RewardedVideoAdListener listener;
    private String adUnitId;
    private boolean loaded;

    public RewardedVideoAd(Context context) {
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        this.adUnitId = adUnitId;
        Log.i(TAG, "loadAd " + adUnitId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                Log.i(TAG, "loaded " + RewardedVideoAd.this.adUnitId);
                if (listener != null) {
                    listener.onRewardedVideoAdLoaded();
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Open, start, a fixed reward (type reward, amount 1) and close all fire synchronously here,
     * while the real SDK plays a video first and rewards only on completion.
     */
    public void show() {
        Log.i(TAG, "show " + adUnitId + " loaded=" + loaded);
        if (!loaded) {
            return;
        }
        loaded = false;
        if (listener != null) {
            listener.onRewardedVideoAdOpened();
            listener.onRewardedVideoStarted();
            listener.onRewarded(new RewardItem() {
                @Override
                public String getType() {
                    return "reward";
                }

                @Override
                public int getAmount() {
                    return 1;
                }
            });
            listener.onRewardedVideoAdClosed();
        }
    }
}
