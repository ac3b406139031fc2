/*
 * Wraps AdMob rewarded video, one interstitial and two banner views (top and bottom), and reports
 * ad events to native code through JniService.onVideoAdReward on the GL thread. initAd must run
 * before any other method, because it creates every ad object the others use. Rewarded video and
 * interstitial loads restart after a close, or after a failure on the next canPlay query. Banners
 * load once in initAd and afterwards are only shown or hidden. Place ids passed to play calls are
 * kept in static fields so later callbacks can report them.
 */
package com.elvario.ad;

import a.a.a.a.s.m.AdUnitId;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.elvario.service.JniService;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.hippogames.ludosaga.AppActivity;

public class AdmobAd implements AdInterface,RewardedVideoAdListener {

    private AppActivity appActivity;
    /**
     * These fields are static, so every AdmobAd instance shares them. Each holds the place id of
     * the last ad of its kind that was shown, and the event callbacks read it when reporting.
     */
    private static String interstitialPlaceId;
    private static String videoPlaceId;
    private static String bannerPlaceId;


    private InterstitialAd mInterstitialAd;//播放插屏广告
    private RewardedVideoAd mAd;//播放视频广告
    /**
     * Guards loadRewardedVideoAd against a second request while one is pending. Both the loaded
     * and the failed callbacks clear it.
     */
    private boolean mIsRewardedVideoLoading = false;//激励视频加载标志
    /**
     * Set when an interstitial load fails. The next canPlayInterstitialAd asks for a new one, so a
     * failed load does not end interstitials for the session.
     */
    private boolean mIsInterstitialFailed = false;
    private AdView adViewTop;//顶部Banner
    private AdView adViewBottom;//底部Banner
    /**
     * Every other method uses the objects created here, so calling any of them before initAd
     * throws a NullPointerException.
     */
    public void initAd(AppActivity activity) {
        this.appActivity=activity;

        //Admob
        MobileAds.initialize(appActivity, "YOUR_ADMOB_APP_ID");


        //Admob_Interstitial
        mInterstitialAd = new InterstitialAd(appActivity);
        mInterstitialAd.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_UNIT_ID");
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded()
            {
                appActivity.runOnGLThread(new Runnable() {

                    @Override

                    public void run() {

                    }

                });
            }

            @Override
            public void onAdFailedToLoad(final int i)
            {
                // canPlayInterstitialAd clears this flag and then issues the new request.
                mIsInterstitialFailed = true;
                appActivity.runOnGLThread(new Runnable() {

                    @Override

                    public void run() {

                    }

                });
            }

            @Override
            public void onAdOpened()
            {
                appActivity.runOnGLThread(new Runnable() {

                    @Override

                    public void run() {
                        // An interstitial is shown, so status 1 and type 3 are sent with the place
                        // id stored by playInterstitialAd.
                        JniService.onVideoAdReward(1, 3 , interstitialPlaceId);
                    }

                });
            }

            @Override
            public void onAdLeftApplication()
            {
                appActivity.runOnGLThread(new Runnable() {

                    @Override

                    public void run() {

                    }

                });
            }

            @Override
            public void onAdClosed()
            {
                appActivity.runOnGLThread(new Runnable() {

                    @Override

                    public void run() {
                        // An interstitial closes, so status 4 and type 3 are sent. Across these
                        // files the first argument is 1 for opened or rewarded, 2 for nothing
                        // shown and 4 for closed.
                        JniService.onVideoAdReward(4, 3 , interstitialPlaceId);
                    }

                });
                // A new interstitial is requested as soon as this one closes, so one can be ready
                // by the next playInterstitialAd.
                requestNewInterstitial();
            }

        });

        // First interstitial request. isLoaded stays false until it completes, so early
        // canPlayInterstitialAd calls return false.
        requestNewInterstitial();

        //Admob_Reward_Video
        mAd = MobileAds.getRewardedVideoAdInstance(appActivity);
        mAd.setRewardedVideoAdListener(this);
        // Starts the first rewarded load. The flag it sets stops canPlayVideo from stacking
        // another request before a callback arrives.
        loadRewardedVideoAd();



        //Admob_Banner
        adViewTop = new AdView(appActivity);
        adViewTop.setAdSize(AdSize.BANNER);
        adViewTop.setAdUnitId("YOUR_ADMOB_BANNER_UNIT_ID");
        AdRequest adRequest = new AdRequest.Builder().build();
        adViewTop.loadAd(adRequest);
        // Both banners are loaded now and laid over the content at full width, top or bottom. They
        // stay GONE until playBanner makes them visible, so showing one sends no new request.
        FrameLayout.LayoutParams frameParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        frameParam.gravity = Gravity.TOP| Gravity.CENTER_HORIZONTAL;
        appActivity.addContentView(adViewTop, frameParam);
        adViewTop.setVisibility(View.GONE);

        adViewTop.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded()
            {

            }

            @Override
            public void onAdFailedToLoad(final int i)
            {

            }

            @Override
            public void onAdOpened()
            {
                // bannerPlaceId stays null until playBanner has run. Only after that is a banner
                // open reported, as status 1 and type 1.
                if(bannerPlaceId!=null){
                    appActivity.runOnGLThread(new Runnable() {

                        @Override

                        public void run() {
                            JniService.onVideoAdReward(1, 1 , bannerPlaceId);
                        }

                    });
                }
            }

            @Override
            public void onAdLeftApplication()
            {

            }

            @Override
            public void onAdClosed()
            {

            }

        });

        //Admob_Banner
        adViewBottom = new AdView(appActivity);
        adViewBottom.setAdSize(AdSize.BANNER);
        adViewBottom.setAdUnitId("YOUR_ADMOB_BANNER_UNIT_ID");
        AdRequest adRequest2 = new AdRequest.Builder().build();
        adViewBottom.loadAd(adRequest2);
        FrameLayout.LayoutParams frameParam2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        frameParam2.gravity = Gravity.BOTTOM| Gravity.CENTER_HORIZONTAL;
        appActivity.addContentView(adViewBottom, frameParam2);
        adViewBottom.setVisibility(View.GONE);

        adViewBottom.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded()
            {

            }

            @Override
            public void onAdFailedToLoad(final int i)
            {

            }

            @Override
            public void onAdOpened()
            {
                if(bannerPlaceId!=null){
                    appActivity.runOnGLThread(new Runnable() {

                        @Override

                        public void run() {
                            JniService.onVideoAdReward(1, 1, bannerPlaceId);
                        }

                    });
                }
            }

            @Override
            public void onAdLeftApplication()
            {

            }

            @Override
            public void onAdClosed()
            {

            }

        });

    }

    /**
     * Sends a plain request with no guard. Its only callers are initAd, the close callback and the
     * failure flag in canPlayInterstitialAd.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        mInterstitialAd.loadAd(adRequest);
    }


    /**
     * Does nothing while a load is pending. Otherwise it marks one as pending and requests a
     * rewarded ad, with an empty AdMob extras bundle, for the unit id from
     * AdUnitId.getRewardedVideoId().
     */
    private void loadRewardedVideoAd() {
        if (!mIsRewardedVideoLoading) {
            mIsRewardedVideoLoading = true;
            Bundle extras = new Bundle();
            AdRequest adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
            mAd.loadAd(AdUnitId.getRewardedVideoId(), adRequest);
        }
    }

    /**
     * Does nothing when no video is loaded. The place id is stored only when a show starts, so the
     * reward and close callbacks report the id of the video on screen.
     */
    public void playVideo(String placeId) {
        if (mAd.isLoaded()) {
            videoPlaceId = placeId;
            mAd.show();
        }
    }

    public boolean canPlayVideo(){
        // A failed load leaves nothing pending, so asking again starts a new one. A load in flight
        // is not repeated.
        if (!mAd.isLoaded()) {
            loadRewardedVideoAd();
        }
        // Returns the state before any new load finishes, so a call that has just started a load
        // still returns false.
        return mAd.isLoaded();
    }

    public void playInterstitialAd(String placeId) {
        if (mInterstitialAd.isLoaded()) {
            interstitialPlaceId=placeId;
            mInterstitialAd.show();
        }
    }

    /**
     * The flag is cleared before the new request, so repeated queries after one failure send only
     * one request.
     */
    public boolean canPlayInterstitialAd(){
        if (mIsInterstitialFailed) {
            mIsInterstitialFailed = false;
            requestNewInterstitial();
        }
        return mInterstitialAd.isLoaded();
    }

    /**
     * adType 1 shows the top banner and 2 shows the bottom one; any other value only records the
     * place id. Both banners can be visible at once, and they share bannerPlaceId, so the id from
     * the later call is reported for either.
     */
    public void playBanner(String placeId,int adType) {
        bannerPlaceId=placeId;
        if(adType==1){
            adViewTop.setVisibility(View.VISIBLE);
        }else if(adType==2){
            adViewBottom.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the view without destroying it, so a later playBanner shows the same loaded view
     * again. Other adType values are ignored.
     */
    public void removeBannerAtADType(int adType){
        if(adType==1){
            adViewTop.setVisibility(View.GONE);
        }else if(adType==2){
            adViewBottom.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        // Clearing the flag here, and in the failure callback, lets the next loadRewardedVideoAd
        // send a request.
        mIsRewardedVideoLoading = false;
    }

    @Override
    public void onRewardedVideoAdOpened() {
    }

    @Override
    public void onRewardedVideoStarted() {
    }

    @Override
    public void onRewardedVideoAdClosed() {
        // A new video load starts as soon as this one closes. The close is then reported as status
        // 4 and type 4.
        loadRewardedVideoAd();
        appActivity.runOnGLThread(new Runnable() {

            @Override

            public void run() {
                JniService.onVideoAdReward(4, 4 , videoPlaceId);
            }

        });
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        appActivity.runOnGLThread(new Runnable() {

            @Override

            public void run() {
                // Reward earned, reported as status 1 and type 4. The close callback separately
                // sends status 4, so native code receives both for a watched video.
                JniService.onVideoAdReward(1, 4 , videoPlaceId);
            }

        });
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        mIsRewardedVideoLoading = false;
    }

    @Override
    public void onResume() {
        // Lifecycle calls reach only the two banner views; the rewarded and interstitial objects
        // get none here.
        adViewTop.resume();
        adViewBottom.resume();
    }

    @Override
    public void onPause() {
        adViewTop.pause();
        adViewBottom.pause();
    }

    @Override
    public void onDestroy() {

        adViewTop.destroy();
        adViewBottom.destroy();

    }
}
