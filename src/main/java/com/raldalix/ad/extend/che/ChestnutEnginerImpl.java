/*
 * Supplies the Chestnut engine's type string and creates an interstitial or a banner ad for a show
 * type; any other type gives null.
 */
package com.raldalix.ad.extend.che;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.raldalix.ad.AdsConfig;
import com.raldalix.ad.extend.AbsBaseAdRealize;
import com.raldalix.ad.extend.BaseAdEnginer;

/**
 * Engine of the in-house Chestnut ads: interstitials and banners.
 */
public class ChestnutEnginerImpl extends BaseAdEnginer {

    /** Posts to the main thread. */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Static, so the first-load outcome is logged once per process across all instances.
     */
    private static boolean mFristNotified = false;

    @Override
    public String getType() {
        return AdsConfig.ADS_CHESTNUT;
    }

    @Override
    protected AbsBaseAdRealize create(AdsConfig showType) {
        String type = showType.getShowType();
        if (AdsConfig.ADS_TYPE_INTERSTITIAL.equals(type)) {
            // The id starts null; preLoad sets the ad id before the load begins.
            return new CInterstitial(type, null);
        } else if (AdsConfig.ADS_TYPE_BANNER.equals(type)) {
            return new CBanner(type, null);
        }
        return null;
    }

    /** Logs the outcome of the first load, once. */
    public static void fristPreloadNotify(boolean success) {
        if (!mFristNotified) {
            mFristNotified = true;
            Log.i("ChestnutEnginer", "first preload " + (success ? "succeeded" : "failed"));
        }
    }
}
