/*
 * Holds the ad engines built from the config asset and routes show requests to them. init must run
 * before any show: it reads the config and builds a ChestnutEnginerImpl for each ADS_CHESTNUT
 * platform, in config order. It gives each engine the shared load listener and the app listener,
 * then starts its preloads. showAd goes to the first engine. When a show cannot be served,
 * onError2Next reaches the shared listener, which finds the engine after the failing one and
 * repeats the show there with the same place, or reports the error to the app listener.
 */
package com.raldalix.ad;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.raldalix.ad.extend.BaseAdEnginer;
import com.raldalix.ad.extend.che.ChestnutEnginerImpl;
import com.raldalix.util.DisplayUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Entry of the ad SDK: one engine per configured platform, in the config's order. A show that an
 * engine cannot serve passes on to the next one.
 */
public class AdService {

    /** Points the SDK at the test server kept in ACache under "chestnut_test_sever". */
    public static boolean TEST_SERVER = false;

    private static Context mContext;
    private static AdEventLisener mAdListener;
    /**
     * Engines in config order; the list index sets the fallback order, so the first platform in
     * the config gets every first show.
     */
    private static final List<BaseAdEnginer> mEnginers = new ArrayList<BaseAdEnginer>();
    private static final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private static final BaseAdEnginer.iLoadListener mLoadListener = new BaseAdEnginer.iLoadListener() {
        @Override
        public void onError2Next(final String pt, final AdsConfig config, final int vType, final HashMap<String, Object> map) {
            // The retry runs on the main thread because showing may add views to the activity.
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    BaseAdEnginer next = null;
                    // The loop stops before the last engine, which has no successor: with engines
                    // [A, B], a failure from A picks B and a failure from B leaves next null. If
                    // two engines share a type, the later match wins.
                    for (int i = 0; i < mEnginers.size() - 1; i++) {
                        if (mEnginers.get(i).getType().equals(pt)) {
                            next = mEnginers.get(i + 1);
                        }
                    }
                    AdServiceHelper.Console(1030, pt, vType + "", next == null ? "none" : next.getType());
                    // A "view" key means the failed show went into a parent, an "x" key means it
                    // went to a point; an empty map or no next engine ends in onError with vType.
                    if (next != null && map.containsKey("view")) {
                        next.AdDisplayToView(config, (ViewGroup) map.get("view"));
                    } else if (next != null && map.containsKey("x")) {
                        next.AdDisplayToPoint(config, (Integer) map.get("x"), (Integer) map.get("y"),
                                (Integer) map.get("w"), (Integer) map.get("h"));
                    } else if (mAdListener != null) {
                        mAdListener.onError(vType);
                    }
                }
            });
        }
    };

    public static void init(Application application, Activity activity) {
        mContext = application;
        // Clearing means a repeat init replaces the engines instead of adding a second set.
        mEnginers.clear();
        SdkConfig config = AdServiceHelper.localSdkConfig(application);
        // Without a config no engine is built, and every show call then does nothing.
        if (config == null) {
            return;
        }
        for (SdkConfig.Platform platform : config.platforms) {
            if (!AdsConfig.ADS_CHESTNUT.equals(platform.type)) {
                continue;
            }
            BaseAdEnginer enginer = new ChestnutEnginerImpl();
            enginer.Init(activity, platform.app_id);
            enginer.setPlatform(platform);
            enginer.setLoadListener(mLoadListener);
            // mAdListener may still be null here; a later setAdListener pushes the listener to
            // each engine built now.
            enginer.AdListener(mAdListener);
            mEnginers.add(enginer);
            enginer.preLoadAll();
        }
    }

    /**
     * Stores the listener for engines built by a later init and gives it to every engine that
     * already exists.
     */
    public static void setAdListener(AdEventLisener listener) {
        mAdListener = listener;
        for (BaseAdEnginer enginer : mEnginers) {
            enginer.AdListener(listener);
        }
    }

    /** Shows the ad full screen on the first engine. */
    public static void showAd(AdsConfig config) {
        if (!mEnginers.isEmpty()) {
            // Full-screen bounds come from mContext, so this needs init to have run.
            Point screen = DisplayUtil.getScreenMetrics(mContext);
            mEnginers.get(0).AdDisplayToPoint(config, 0, 0, screen.x, screen.y);
        }
    }

    public static void showAd(AdsConfig config, ViewGroup parent) {
        if (!mEnginers.isEmpty()) {
            mEnginers.get(0).AdDisplayToView(config, parent);
        }
    }

    /**
     * True if any engine has this config loaded, even though showAd only starts on the first
     * engine.
     */
    public static boolean getAdLoadState(AdsConfig config) {
        for (BaseAdEnginer enginer : mEnginers) {
            if (enginer.isLoadState(config)) {
                return true;
            }
        }
        return false;
    }

    public static void dump() {
        for (BaseAdEnginer enginer : mEnginers) {
            enginer.dump();
        }
    }

    public static Context getContext() {
        return mContext;
    }
}
