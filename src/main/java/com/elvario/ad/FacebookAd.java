/*
 * Wraps a Facebook Audience Network interstitial and rewarded video. It reports their display,
 * completion and close to native code through JniService.onVideoAdReward on the GL thread. initAd
 * may be called again, because it destroys any existing ads before building new ones. The banner
 * methods only record or ignore the request, and place ids given to play calls are kept in static
 * fields for the callbacks to read.
 */
package com.elvario.ad;

import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.RewardData;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.elvario.service.JniService;
import com.hippogames.ludosaga.AppActivity;

public class FacebookAd implements AdInterface,RewardedVideoAdListener {
    private AppActivity appActivity;
    private RewardedVideoAd rewardedVideoAd;
    private InterstitialAd interstitialAd;
    private static String interstitialPlaceId;
    private static String videoPlaceId;
    private static String bannerPlaceId;

    public void initAd(AppActivity activity) {
        this.appActivity= activity;
        // On a repeat initAd, the previous interstitial is destroyed before it is replaced.
        if(interstitialAd!=null){
            interstitialAd.destroy();
        }
        interstitialAd = new InterstitialAd(appActivity, "YOUR_FB_INTERSTITIAL_PLACEMENT_ID");

        interstitialAd.loadAd();

        interstitialAd.setAdListener(new InterstitialAdListener() {

            @Override
            public void onAdLoaded(Ad ad) {
            }


            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
                appActivity.runOnGLThread(new Runnable() {

                    @Override

                    public void run() {
                        // Interstitial displayed, reported as status 1 and type 3 with the id
                        // stored by playInterstitialAd.
                        JniService.onVideoAdReward(1, 3 , interstitialPlaceId);
                    }

                });
                // Ad impression
            }

            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            public void onLoggingImpression(Ad ad) {
                // Shows a long toast on each interstitial impression. This call goes straight to
                // Toast, not through the silenced showToast.
                Toast.makeText(appActivity, "Impression logged!", Toast.LENGTH_LONG).show();

                // Ad impression logged callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                appActivity.runOnGLThread(new Runnable() {

                    @Override

                    public void run() {
                        // Interstitial dismissed, reported as status 4 and type 3.
                        JniService.onVideoAdReward(4, 3 , interstitialPlaceId);
                    }

                });
                // A shown interstitial is used up, so a new one is requested on dismiss.
                interstitialAd.loadAd();
            }
        });


        // On a repeat initAd, the old rewarded ad is destroyed and its reference cleared before
        // the new one is made.
        if(rewardedVideoAd!=null){
            rewardedVideoAd.destroy();
            rewardedVideoAd=null;
        }
        rewardedVideoAd = new RewardedVideoAd(appActivity, "YOUR_FB_REWARDED_VIDEO_PLACEMENT_ID");
        rewardedVideoAd.setAdListener(this);
        // Attaches reward data built from AppActivity.deviceId and the fixed string "100".
        rewardedVideoAd.setRewardData(new RewardData(AppActivity.deviceId,"100"));
        rewardedVideoAd.loadAd();
    }

    @Override
    public void onRewardedVideoCompleted() {
        // Rewarded Video View Complete - the video has been played to the end.
        showToast("Rewarded Video View Complete");
        appActivity.runOnGLThread(new Runnable() {

            @Override

            public void run() {
                // Video watched to the end, reported as status 1 and type 4 with the id saved by
                // playVideo.
                JniService.onVideoAdReward(1, 4 , videoPlaceId);
            }

        });
    }
    @Override
    public void onRewardedVideoClosed() {
        // Rewarded Video View Closed - the video has been dismissed
        showToast("Rewarded Video Closed");
        appActivity.runOnGLThread(new Runnable() {

            @Override

            public void run() {
                // Sent on every close as status 4 and type 4, so after a completed video native
                // code receives 1 and then 4.
                JniService.onVideoAdReward(4, 4 , videoPlaceId);
            }

        });
    }

    /**
     * A failed rewarded load is not retried here. playVideo sends a new load on its next miss.
     */
    @Override
    public void onError(Ad ad, AdError error) {
        // Rewarded video ad failed to load
    }

    @Override
    public void onAdLoaded(Ad ad) {
        // Rewarded video ad is loaded and ready to be displayed
    }

    @Override
    public void onAdClicked(Ad ad) {
        showToast("Rewarded Video Clicked");
        // Rewarded video ad clicked
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        showToast("Rewarded Video Impression");
    }


    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {
        // Both ads are null until initAd, so this also covers channels where the proxy skipped
        // Facebook.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy();
            rewardedVideoAd = null;
        }
    }

    @Override
    public void playVideo(String placeId) {
        // The null check covers calls made before initAd or after onDestroy, which clears the
        // reference. On a miss a new load is requested, so a later call may succeed.
        if (rewardedVideoAd != null && rewardedVideoAd.isAdLoaded()) {
            videoPlaceId=placeId;
            rewardedVideoAd.show();
        } else {
            showToast("Ad not loaded.");
            if (rewardedVideoAd != null) {
                rewardedVideoAd.loadAd();
            }
        }
    }

    public boolean canPlayVideo() {
        // Only reports the current state and never starts a load. AdProxy checks this before it
        // calls playVideo.
        return rewardedVideoAd != null && rewardedVideoAd.isAdLoaded();
    }

    public void playInterstitialAd(String placeId) {
        // Requires initAd to have run, because interstitialAd is not null-checked here.
        if (interstitialAd.isAdLoaded()) {
            interstitialPlaceId=placeId;
            interstitialAd.show();
        }
    }

    public boolean canPlayInterstitialAd() {
        return interstitialAd.isAdLoaded();
    }

    public void playBanner(String placeId,int adType) {
        // No Facebook banner is shown; only the place id is kept.
        bannerPlaceId=placeId;
    }


    public void removeBannerAtADType(int adType) {

    }

    // Toast output is disabled
    private void showToast(String message) {
    }
}
