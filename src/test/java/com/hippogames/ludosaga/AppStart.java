package com.hippogames.ludosaga;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import adserver.AdServer;

import com.elvario.ad.HippoAd;
import com.elvario.service.JniService;
import com.raldalix.ad.AdService;
import com.raldalix.util.ACache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The app's start under Robolectric (the Android host), against the ad server stand-in on loopback.
 * It does the game's part: calls each play method once and prints what reached the game.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        AdServer server = AdServer.start(Integer.getInteger("adserver.port", 0));
        AdService.TEST_SERVER = true;
        ACache.get(RuntimeEnvironment.getApplication()).put("chestnut_test_sever", server.url());
        System.out.println("ad server: " + server.url());

        ActivityController<AppActivity> app = Robolectric.buildActivity(AppActivity.class).setup();
        settle(3000);
        System.out.println("channel " + AppActivity.channelId + ", deviceId " + AppActivity.deviceId);

        AppActivity.adProxy.playVideo("video_place");
        AppActivity.adProxy.playInterstitialAd("interstitial_place");
        AppActivity.adProxy.playBanner("banner_place", 1);
        AppActivity.adProxy.removeBannerAtADType(1);
        HippoAd.getInstance().playInterstitialAd("hippo_interstitial");
        HippoAd.getInstance().playBanner("hippo_banner", 1);
        HippoAd.getInstance().closeBanner(1);
        HippoAd.getInstance().playVideo("hippo_video");
        settle(1000);
        AdService.dump();

        app.pause().stop().destroy();
        server.stop();
        System.out.println("the game received (status,adType,placeId):");
        for (String call : JniService.calls) {
            System.out.println("  " + call);
        }
    }

    /** Runs the main looper while background loads and the game's thread finish. */
    private static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
