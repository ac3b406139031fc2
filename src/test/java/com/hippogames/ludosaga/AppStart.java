package com.hippogames.ludosaga;

import com.elvario.ad.HippoAd;
import com.elvario.service.JniService;
import com.raldalix.ad.AdService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The app's start under Robolectric (the Android host), against the ad server stand-in on loopback.
 * It does the game's part: calls each play method once and prints what reached the game.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Host.fresh();
        System.out.println("ad server: " + Host.server.url());
        ActivityController<AppActivity> app = Host.launch();
        Host.settle(3000);
        System.out.println("channel " + AppActivity.channelId + ", deviceId " + AppActivity.deviceId);

        AppActivity.adProxy.playVideo("video_place");
        AppActivity.adProxy.playInterstitialAd("interstitial_place");
        AppActivity.adProxy.playBanner("banner_place", 1);
        AppActivity.adProxy.removeBannerAtADType(1);
        HippoAd.getInstance().playInterstitialAd("hippo_interstitial");
        HippoAd.getInstance().playBanner("hippo_banner", 1);
        HippoAd.getInstance().closeBanner(1);
        HippoAd.getInstance().playVideo("hippo_video");
        Host.settle(1000);
        AdService.dump();

        app.pause().stop().destroy();
        Host.server.stop();
        System.out.println("the game received (status,adType,placeId):");
        for (String call : JniService.calls) {
            System.out.println("  " + call);
        }
    }
}
