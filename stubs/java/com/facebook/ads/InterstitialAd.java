/** Stand-in for the Audience Network SDK's interstitial: loads a moment later, show displays and dismisses it at once. */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd implements Ad {
    private static final String TAG = "InterstitialAd";
    private final String placementId;
    private InterstitialAdListener listener;
    private boolean loaded;
    private boolean destroyed;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /**
     * Every load succeeds here; the real SDK can report onError.
     */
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
                    listener.onAdLoaded(InterstitialAd.this);
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /**
     * Fires dismissal inside show; the real SDK reports it only when the user closes the
     * full-screen ad.
     */
    public boolean show() {
        Log.i(TAG, "show " + placementId + " loaded=" + loaded);
        if (!loaded) {
            return false;
        }
        loaded = false;
        if (listener != null) {
            listener.onInterstitialDisplayed(this);
            listener.onLoggingImpression(this);
            listener.onInterstitialDismissed(this);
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
