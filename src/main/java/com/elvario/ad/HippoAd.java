/*
 * Singleton wrapper over the AdService SDK that shows rewarded video, interstitial and banner ads
 * and reports results to native code through JniService.onVideoAdReward. init must run first,
 * because it stores the activity and registers one listener for every event. Each play call stores
 * its place id and ad type in static fields, and the shared listener reads them on video end or
 * error, so only the latest request is reported. Banners sit in frame layouts that are created on
 * first use and laid over the content view.
 */
package com.elvario.ad;

import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.raldalix.ad.AdEventLisener;
import com.raldalix.ad.AdService;
import com.raldalix.ad.AdsConfig;
import com.elvario.service.JniService;
import com.hippogames.ludosaga.AppActivity;

public class HippoAd           {
    public static final String TAG="HippoAd";
    private  static String appKey="YOUR_APP_KEY";
    private  static String appSecret="YOUR_APP_SECRET";
    private AppActivity activity;

    private static HippoAd instance;

    private static String placeId;
    private static int adType;
    private static FrameLayout topFrameLayout;
    private static FrameLayout bottomFrameLayout;

    /**
     * Creates the instance on first call without synchronisation, and every later call returns
     * that same object.
     */
    public static HippoAd getInstance(){
        if(instance==null){
            instance= new HippoAd();
        }
        return instance;
    }

    public void init(AppActivity activity) {
        Log.e(TAG, "init");
        this.activity=activity;

        AdService.init(this.activity.getApplication(), this.activity);
        AdService.dump();
        //设置，监听回调
        AdService.setAdListener(new AdEventLisener() {
            @Override
            public void onLoad(String posId, String slotId) {
                Log.e(TAG, "onLoad");
            }

            @Override
            public void onClick() {
                Log.e(TAG, "onClick");
            }

            @Override
            public void onShow() {
                Log.e(TAG, "onShow");
            }

            @Override
            public void onHide() {
                Log.e(TAG, "onHide");
            }

            @Override
            public void onVideoPlayStart(String posId) {
                Log.e(TAG, "onVideoPlayStart");
            }

            @Override
            public void onVideoPlayEnd(String posId) {
                Log.e(TAG, "onVideoPlayEnd");
                // Reported as status 1 with whatever adType and placeId the last play call stored.
                // After playVideo that is type 4.
                HippoAd.this.activity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        JniService.onVideoAdReward(1, adType , placeId);
                    }
                });
            }

            @Override
            public void onError(int errorCodes) {
                Log.e(TAG, "onError:"+errorCodes);
                //广告加载失败
                if(adType==4){
                    HippoAd.this.activity.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            JniService.onVideoAdReward(2, adType , placeId);
                        }
                    });
                }

            }
        });
    }

    public void playVideo(String placeId) {
        Log.e(TAG, "playVideo");
        HippoAd.placeId=placeId;
        adType= 4;
        // No load-state check is made before showing. A failed video is reported only through the
        // listener's onError path.
        AdService.showAd(new AdsConfig("reward"));
    }

    public void playInterstitialAd(String placeId) {
        Log.e(TAG, "playInterstitialAd");
        HippoAd.placeId=placeId;
        adType= 3;
        //显示插屏广告
        AdsConfig param = new AdsConfig("interest");
        // The interstitial is shown only if AdService reports it loaded. Otherwise nothing is
        // shown and nothing is reported.
        if(AdService.getAdLoadState(param)) {
            AdService.showAd(param);
        }
    }

    public void playBanner(String placeId,int adType) {
        Log.e(TAG, "playBanner");
        HippoAd.placeId=placeId;
        HippoAd.adType=adType;

        // adType 1 uses the bottom layout and any other value uses the top one. On first use the
        // layout is created, added over the content and given a banner; later calls only make it
        // visible again.
        if(adType==1){
            if(bottomFrameLayout ==null){
                bottomFrameLayout =new FrameLayout(activity);
                FrameLayout.LayoutParams frameParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                frameParam.gravity = Gravity.BOTTOM| Gravity.CENTER_HORIZONTAL;
                activity.addContentView(bottomFrameLayout, frameParam);
                //显示
                AdsConfig param = new AdsConfig();
                param.setShowType("banner");
                AdService.showAd(param, bottomFrameLayout);
            }
            bottomFrameLayout.setVisibility(View.VISIBLE);
        }else{
            if(topFrameLayout ==null){
                topFrameLayout =new FrameLayout(activity);
                FrameLayout.LayoutParams frameParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                frameParam.gravity = Gravity.TOP| Gravity.CENTER_HORIZONTAL;
                activity.addContentView(topFrameLayout, frameParam);
                //显示
                AdsConfig param = new AdsConfig();
                param.setShowType("banner");
                AdService.showAd(param, topFrameLayout);
            }
            topFrameLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses the same adType mapping as playBanner. A type whose layout does not exist does nothing.
     */
    public void closeBanner(int adType) {
        if(adType==1){
            if(bottomFrameLayout !=null){
                bottomFrameLayout.setVisibility(View.GONE);
                // The layout leaves the view tree with its banner, and dropping the reference makes
                // the next playBanner add a new layout and request a new banner.
                ((ViewGroup) bottomFrameLayout.getParent()).removeView(bottomFrameLayout);
                bottomFrameLayout =null;
            }
        }else{
            if(topFrameLayout !=null){
                topFrameLayout.setVisibility(View.GONE);
                ((ViewGroup) topFrameLayout.getParent()).removeView(topFrameLayout);
                // Clearing the reference means the next playBanner for the top builds a new layout
                // and requests a new banner.
                topFrameLayout =null;
            }
        }
    }
}
