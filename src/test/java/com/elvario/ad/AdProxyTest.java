/*
 * Checks AdProxy as the launched AppActivity uses it. Effects are read from three places:
 * JniService.calls, which holds "status,adType,placeId" strings; ShadowLog lines written by the ad
 * SDK classes; and views in the activity content. Host.fresh resets static state before each test.
 * gl waits on the game thread without running the main looper, so nothing reloads between steps,
 * while idle runs the main looper when a reload is wanted. Private members are reached by
 * reflection through field.
 */
package com.elvario.ad;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elvario.service.JniService;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.hippogames.ludosaga.AppActivity;
import com.hippogames.ludosaga.Host;
import com.raldalix.ad.AdService;
import com.raldalix.alive.keep.KeepService;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** AdProxy as the game calls it on the launched AppActivity, over the ad network stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AdProxyTest {

    @Before
    public void setUp() throws Exception {
        // Without this reset, JniService.calls and singletons would keep entries from earlier
        // tests.
        Host.fresh();
    }

    /** Start: the activity, channel and device id are set; the networks, HippoAd and KeepService start. */
    @Test
    public void startSetsUpAds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Set before launch, so the value the activity reads at start is known and can be traced
        // into deviceId and setRewardData.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev42");
        AppActivity a = Host.launch().get();
        assertSame(a, AppActivity.activity);
        assertEquals("GooglePlay", AppActivity.channelId);
        assertEquals("dev42", AppActivity.deviceId);
        assertSame(app, AdService.getContext());
        // Takes the first service the app started, which must be KeepService, carrying the channel
        // as an extra.
        Intent keep = shadowOf(app).getNextStartedService();
        assertEquals(KeepService.class.getName(), keep.getComponent().getClassName());
        assertEquals("GooglePlay", keep.getStringExtra("channel"));
        assertEquals(asList("setRewardData dev42 100"), logs("RewardedVideoAd", "setRewardData"));
    }

    /** Video: Facebook first, then AdMob, then Unity; with none loaded (2,4) and the toast; a failed AdMob load is retried when asked; a skipped Unity video closes unrewarded. */
    @Test
    public void videoFallsThroughNetworks() throws Exception {
        Host.launch();
        AdProxy ads = AppActivity.adProxy;
        ads.playVideo("a");
        ads.playVideo("b");
        ((AdmobAd) field(ads, "admobAd")).onRewardedVideoAdFailedToLoad(2);
        ads.playVideo("c");
        // Waiting here puts the report for "c" into the calls before the one for "d", which the
        // expected order depends on.
        gl();
        ads.playVideo("d");
        // Fires the Unity listener by hand with SKIPPED, which should close "c" without a reward.
        IUnityAdsListener unity = ((UnityAd) field(ads, "unityAd")).unityAdsListener;
        unity.onUnityAdsFinish("rewardedVideo", UnityAds.FinishState.SKIPPED);
        gl();
        // Each video call has a middle number of 4. "c" closes last because its close only comes
        // from the skip fired after "d" found nothing loaded.
        assertEquals(asList("1,4,a", "4,4,a", "1,4,b", "4,4,b", "1,4,c", "2,4,d", "4,4,c"), JniService.calls);
        // Counts the AdMob video load lines, including the one retried after the failed load.
        assertEquals(3, logs("RewardedVideoAd", "loadAd YOUR_ADMOB").size());
        assertEquals("Loading video……", ShadowToast.getTextOfLatestToast());
        assertEquals(asList("show YOUR_FB_REWARDED_VIDEO_PLACEMENT_ID loaded=true",
                "show YOUR_ADMOB_REWARDED_VIDEO_UNIT_ID loaded=true"), logs("RewardedVideoAd", "show"));
        assertEquals(asList("show rewardedVideo"), logs("UnityAds", "show"));
    }

    /** Channel rule: off GooglePlay Facebook is never set up, video goes to AdMob, destroy still works. */
    @Test
    public void otherChannelSkipsFacebook() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The channel is set in metadata before launch, since AppActivity reads channelId at
        // start.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("channel", "Huawei");
        ActivityController<AppActivity> c = Host.launch();
        assertEquals("Huawei", AppActivity.channelId);
        AppActivity.adProxy.playVideo("v");
        gl();
        // Facebook is never set up, so "v" goes straight to the AdMob network.
        assertEquals(asList("1,4,v", "4,4,v"), JniService.calls);
        assertEquals(asList("show YOUR_ADMOB_REWARDED_VIDEO_UNIT_ID loaded=true"), logs("RewardedVideoAd", "show"));
        // The full shutdown must run without Facebook objects, and no Facebook load may be logged.
        c.pause().stop().destroy();
        assertTrue(logs("RewardedVideoAd", "loadAd YOUR_FB").isEmpty());
    }

    /** Interstitial: AdMob opens and closes with the place id and loads anew; none loaded gives (2,3); a failed load is retried when asked. */
    @Test
    public void interstitialPlaysAndReloads() throws Exception {
        Host.launch();
        AdProxy ads = AppActivity.adProxy;
        ads.playInterstitialAd("i");
        gl();
        ((AdListener) field(field(field(ads, "admobAd"), "mInterstitialAd"), "listener")).onAdFailedToLoad(2);
        // "y" finds nothing loaded and gives the 2,3 report; asking again retries the failed load.
        ads.playInterstitialAd("y");
        assertEquals(3, logs("InterstitialAd", "loadAd YOUR_ADMOB").size());
        // Running the main looper lets the retried load finish, so "j" can play.
        idle();
        ads.playInterstitialAd("j");
        gl();
        // Each interstitial call has a middle number of 3, and "y" has only the status 2 report.
        assertEquals(asList("1,3,i", "4,3,i", "2,3,y", "1,3,j", "4,3,j"), JniService.calls);
    }

    /** Facebook's interstitial: displayed and dismissed reach the game on its thread, and a new one loads. */
    @Test
    public void facebookInterstitialReportsOnGameThreadAndReloads() throws Exception {
        Host.launch();
        FacebookAd facebook = field(AppActivity.adProxy, "facebookAd");
        CountDownLatch hold = new CountDownLatch(1);
        // Holds the game thread on a latch. While it is held the calls must stay empty, which
        // shows the reports are posted to that thread rather than made directly.
        AppActivity.activity.runOnGLThread(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
            }
        });
        facebook.playInterstitialAd("f");
        assertTrue(JniService.calls.isEmpty());
        hold.countDown();
        // After release, gl's task runs behind the two queued reports.
        gl();
        assertEquals(asList("1,3,f", "4,3,f"), JniService.calls);
        // Running the main looper lets the next interstitial load, so canPlayInterstitialAd turns
        // true.
        idle();
        assertTrue(facebook.canPlayInterstitialAd());
    }

    /** Banners: 1 shows the top one, 2 the bottom; remove hides; a tap reports only after playBanner. */
    @Test
    public void bannersShowHideAndReportTaps() throws Exception {
        Host.launch();
        // Banners are found by the gravity of their layout params, so both must already exist,
        // hidden, after launch.
        AdView top = banner(Gravity.TOP), bottom = banner(Gravity.BOTTOM);
        assertEquals(View.GONE, top.getVisibility());
        assertEquals(View.GONE, bottom.getVisibility());
        // This click comes before playBanner and must add nothing; the only "1,1,t" comes from the
        // click after it.
        top.performClick();
        AppActivity.adProxy.playBanner("t", 1);
        assertEquals(View.VISIBLE, top.getVisibility());
        assertEquals(View.GONE, bottom.getVisibility());
        top.performClick();
        gl();
        assertEquals(asList("1,1,t"), JniService.calls);
        AppActivity.adProxy.playBanner("b", 2);
        assertEquals(View.VISIBLE, bottom.getVisibility());
        // Removing type 1 hides the top banner only; the bottom one stays visible.
        AppActivity.adProxy.removeBannerAtADType(1);
        assertEquals(View.GONE, top.getVisibility());
        assertEquals(View.VISIBLE, bottom.getVisibility());
        AppActivity.adProxy.removeBannerAtADType(2);
        assertEquals(View.GONE, bottom.getVisibility());
    }

    /** Lifecycle: resume, pause and destroy reach both banners and Facebook's video. */
    @Test
    public void lifecycleReachesNetworks() throws Exception {
        Host.launch().pause().stop().destroy();
        for (String m : asList("resume", "pause", "destroy")) {
            // Two entries for each method, one per banner AdView.
            assertEquals(m, 2, logs("AdView", m).size());
        }
        assertEquals(asList("destroy YOUR_FB_REWARDED_VIDEO_PLACEMENT_ID"), logs("RewardedVideoAd", "destroy"));
    }

    private static void idle() {
        // Runs everything queued on the main looper, including ad reloads, unlike gl.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the game's thread without running the main looper (which would reload the ads). */
    private static void gl() throws Exception {
        // The latch task queues behind everything already posted to the game thread, so its
        // countdown means those tasks have run; 5 s is the limit.
        CountDownLatch done = new CountDownLatch(1);
        AppActivity.activity.runOnGLThread(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    /** The stand-ins' log lines under the tag that start with the prefix. */
    private static List<String> logs(String tag, String prefix) {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Matches on the start of the message, so a prefix like "loadAd YOUR_ADMOB" selects
            // one ad unit's lines.
            if (item.msg.startsWith(prefix)) {
                out.add(item.msg);
            }
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class, so a field declared in a superclass
        // isn't found here.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

    private static AdView banner(int gravity) {
        ViewGroup content = AppActivity.activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View v = content.getChildAt(i);
            if (v instanceof AdView
                    && ((FrameLayout.LayoutParams) v.getLayoutParams()).gravity == (gravity | Gravity.CENTER_HORIZONTAL)) {
                return (AdView) v;
            }
        }
        return null;
    }
}
