/*
 * Runs the ad SDK in the launched AppActivity and checks what it does through HippoAd's log lines,
 * the view tree, dump output and JniService.calls. One test drives a ChestnutEnginerImpl on a
 * plain Activity with failing loads to check the retry and hand-off. Another builds a
 * CInterstitial directly to check ConverArgs and the choice of view. The helpers at the end search
 * views recursively and read private fields by reflection, so the checks work without public
 * getters.
 */
package com.raldalix.ad;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.graphics.Point;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvario.ad.HippoAd;
import com.elvario.service.JniService;
import com.hippogames.ludosaga.AppActivity;
import com.hippogames.ludosaga.Host;
import com.raldalix.ad.extend.BaseAdEnginer;
import com.raldalix.ad.extend.che.CInterstitial;
import com.raldalix.ad.extend.che.ChestnutEnginerImpl;
import com.raldalix.ad.extend.che.data.AdOffer;
import com.raldalix.ad.extend.che.views.CBannerAdView;
import com.raldalix.ad.extend.che.views.CBaseAdview;
import com.raldalix.ad.extend.che.views.CInterstitialAdView;
import com.raldalix.ad.extend.che.views.CInterstitialImgAdView;
import com.raldalix.util.ACache;
import com.raldalix.util.DisplayUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class AdServiceTest {

    /**
     * The ad type that the load-state checks and the engine calls use.
     */
    private static final AdsConfig INTEREST = new AdsConfig("interest");

    @Before
    public void setUp() throws Exception {
        Host.fresh();
    }

    /** Job 6: init reads the config, makes the CHE engine and preloads banner and interest; onLoad reaches HippoAd; dump prints engine and pool. */
    @Test
    public void initPreloadsConfiguredTypes() throws Exception {
        Host.launch();
        // Both types are preloaded on launch, so the wait ends only when both report loaded.
        Host.await(() -> AdService.getAdLoadState(INTEREST) && AdService.getAdLoadState(new AdsConfig("banner")));
        // One onLoad log line per preloaded type.
        assertEquals(2, heard("onLoad"));
        AdService.dump();
        // The dump's lines are read back from the sdk_dump tag; the last one must give the count
        // of 2.
        List<String> dump = logs("sdk_dump");
        assertTrue(dump.contains("当前sdk平台：CHE,ver:-1"));
        assertTrue(dump.contains("CHE-缓存列表广告：{type:banner,id:YOUR_CHESTNUT_BANNER_ID,state:4}"));
        assertTrue(dump.contains("CHE-缓存列表广告：{type:interest,id:YOUR_CHESTNUT_INTEREST_ID,state:4}"));
        assertEquals("CHE-平台，共缓存广告：{2条", dump.get(dump.size() - 1));
    }

    /** Job 7: no show before the load; then the full view (the apps of the offers without an icon installed) fills the screen, onShow, dump's current ad; Closed gives onHide and removes it. */
    @Test
    public void interstitialShowsLoadedOfferAndCloses() throws Exception {
        // Installing these packages makes the matching offers count as installed, so they drop out
        // of the full view.
        for (String name : Arrays.asList("com.example.offer3", "com.example.offer6")) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        // Only create runs, so the early play comes before the ad has loaded.
        ActivityController<AppActivity> app = Robolectric.buildActivity(AppActivity.class).create();
        HippoAd.getInstance().playInterstitialAd("early");
        app.start().resume().visible();
        Host.await(() -> AdService.getAdLoadState(INTEREST));
        ViewGroup content = app.get().findViewById(android.R.id.content);
        // The early interstitial request must not show later; unlike a banner, it doesn't wait for
        // the load.
        assertTrue(find(content, CBaseAdview.class).isEmpty());
        assertEquals(0, heard("onShow"));

        HippoAd.getInstance().playInterstitialAd("i");
        assertEquals(1, heard("onShow"));
        CInterstitialAdView view = (CInterstitialAdView) find(content, CBaseAdview.class).get(0);
        AdOffer offer = offer(view);
        ViewGroup.LayoutParams root = view.getChildAt(0).getLayoutParams();
        // The root child is sized to the screen metrics.
        assertEquals(DisplayUtil.getScreenMetrics(app.get()), new Point(root.width, root.height));
        assertTrue(texts(view).containsAll(Arrays.asList(offer.app_name, offer.innertext, "Install")));
        // The icon view's id is the hash code of the offer's icon url.
        assertTrue(view.findViewById(offer.app_icon.hashCode()) instanceof ImageView);
        AdService.dump();
        assertTrue(logs("sdk_dump").contains("CHE-平台当前广告：{type:interest,id:YOUR_CHESTNUT_INTEREST_ID,state:4}"));

        for (TextView t : find(view, TextView.class)) {
            // The close control is found by its text, with spaces trimmed.
            if (t.getText().toString().trim().equals("Closed")) {
                t.performClick();
            }
        }
        assertEquals(1, heard("onHide"));
        assertTrue(find(content, CBaseAdview.class).isEmpty());
    }

    /** Job 8 and the wait rule: playBanner(1) before the load waits, then CBannerAdView fills a bottom frame; a reload keeps one tree and its loop; type 2 goes on top; closeBanner hides and removes. */
    @Test
    public void bannerWaitsForLoadAtBottomUntilClosed() throws Exception {
        ActivityController<AppActivity> app = Robolectric.buildActivity(AppActivity.class).create();
        ViewGroup content = app.get().findViewById(android.R.id.content);
        HippoAd.getInstance().playBanner("b", 1);
        // The frame that playBanner added is the last child of content and stays empty until the
        // load ends.
        FrameLayout bottom = (FrameLayout) content.getChildAt(content.getChildCount() - 1);
        assertEquals(0, bottom.getChildCount());
        app.start().resume().visible();
        // Resuming lets the load run; the banner then fills the waiting frame.
        Host.await(() -> bottom.getChildCount() == 1);
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) bottom.getLayoutParams()).gravity);
        CBannerAdView view = (CBannerAdView) bottom.getChildAt(0);
        ViewGroup root = (ViewGroup) view.getChildAt(0);
        // Icon part aligned left and text part aligned right, read from the RelativeLayout rules.
        assertEquals(RelativeLayout.TRUE, rule(root.getChildAt(0), RelativeLayout.ALIGN_PARENT_LEFT));
        assertEquals(RelativeLayout.TRUE, rule(root.getChildAt(1), RelativeLayout.ALIGN_PARENT_RIGHT));
        AdOffer offer = offer(view);
        assertEquals(Arrays.asList(offer.app_name, offer.innertext), texts(root.getChildAt(1)));
        Field loop = CBaseAdview.class.getDeclaredField("autoRunner");
        loop.setAccessible(true);
        // Loading the same offer again must keep one child tree and keep the autoRunner callback
        // posted.
        view.loadOffer(offer);
        assertEquals(1, view.getChildCount());
        assertTrue(view.getHandler().hasCallbacks((Runnable) loop.get(view)));

        HippoAd.getInstance().playBanner("t", 2);
        // Type 2 adds a new frame, again the last child, aligned to the top.
        FrameLayout top = (FrameLayout) content.getChildAt(content.getChildCount() - 1);
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) top.getLayoutParams()).gravity);
        HippoAd.getInstance().closeBanner(1);
        assertEquals(View.GONE, bottom.getVisibility());
        // Closing type 1 hides the bottom frame and detaches it, while the top one stays visible.
        assertNull(bottom.getParent());
        assertEquals(View.VISIBLE, top.getVisibility());
    }

    /** Job 9: CHE has no rewarded ad and no engine follows, so playVideo ends in onError and the game gets (2,4,id). */
    @Test
    public void videoHandedOnToNoEngineFails() throws Exception {
        Host.launch();
        HippoAd.getInstance().playVideo("v");
        // The hand-off ends with the game receiving status 2 for "v".
        Host.await(() -> JniService.calls.contains("2,4,v"));
        assertEquals(1, heard("onError:13"));
    }

    /** Job 10: a waiting show whose load fails loads another ad in its place, the second failure hands off with the place, counts clear 5 s later. */
    @Test
    public void failedLoadsRetryThenHandOff() throws Exception {
        // Points the SDK at a path that serves no ads, so every load fails.
        ACache.get(RuntimeEnvironment.getApplication()).put("chestnut_test_sever", Host.server.url().replace("ad/v1/fetch", "files/none"));
        // A plain Activity keeps AppActivity's own ad setup out of this test.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> heard = new CopyOnWriteArrayList<String>();
        final List<String> handed = new CopyOnWriteArrayList<String>();
        BaseAdEnginer che = new ChestnutEnginerImpl();
        che.Init(activity, "");
        // The TreeMap sorts the args, so the recorded string has a fixed key order.
        che.setLoadListener((pt, config, source, args) -> handed.add(pt + "," + config + "," + source + "," + new TreeMap<>(args)));
        // A dynamic proxy records the name and arguments of every listener method called.
        che.AdListener((AdEventLisener) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {AdEventLisener.class},
                (p, m, a) -> heard.add(m.getName() + Arrays.toString(a))));
        // Example: the point 1,2 with size 3,4 arrives in the hand-off as x=1, y=2, w=3, h=4 with
        // source 3.
        che.AdDisplayToPoint(INTEREST, 1, 2, 3, 4);
        Host.await(() -> !handed.isEmpty());
        // Two load failures are heard before the hand-off: the first load and the one made in its
        // place.
        assertEquals(Arrays.asList("onError[2]", "onError[2]"), heard);
        assertEquals(Arrays.asList("CHE,interest,3,{h=4, w=3, x=1, y=2}"), handed);

        che.dump();
        // Right after the hand-off the counter for interest still exists, at 0.
        assertTrue(logs("sdk_dump").contains("重试计数器：{interest=0}"));
        Field field = BaseAdEnginer.class.getDeclaredField("handler");
        field.setAccessible(true);
        // Advances the engine handler's looper by 5 s so the delayed clearing runs; afterwards the
        // counter map is empty.
        shadowOf(((Handler) field.get(che)).getLooper()).idleFor(Duration.ofSeconds(5));
        // Clearing the log makes sure only the second dump's lines are searched.
        ShadowLog.clear();
        che.dump();
        assertTrue(logs("sdk_dump").contains("重试计数器：{}"));
    }

    /** Rules: ConverArgs carries the parent for source 2 and nothing without an ad; createView picks the image view for adtype 21 only; the full view builds an offer without creatives. */
    @Test
    public void handOffArgsAndInterstitialViewChoice() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CInterstitial ad = new CInterstitial("interest", null);
        ad.Init(activity);
        ad.mParentView = new FrameLayout(activity);
        // For source 2 the args carry the ad's parent view under "view".
        assertSame(ad.mParentView, AdServiceHelper.ConverArgs(2, ad).get("view"));
        // With no ad, ConverArgs gives an empty map.
        assertTrue(AdServiceHelper.ConverArgs(3, null).isEmpty());
        assertTrue(ad.createView("2") instanceof CInterstitialAdView);
        // "21" gives the image view; "2" and "0" both give the full view.
        assertTrue(ad.createView("21") instanceof CInterstitialImgAdView);
        CBaseAdview full = ad.createView("0");
        assertTrue(full instanceof CInterstitialAdView);
        // An offer with only an id and app name must still load and show the name.
        full.loadOffer(new AdOffer(new JSONObject("{offer_id:'n',app_name:'N'}"), "interest"));
        assertTrue(texts(full).contains("N"));
    }

    private static int heard(String msg) {
        // Counts log lines equal to the whole message, so "onError:13" must match exactly.
        return Collections.frequency(logs("HippoAd"), msg);
    }

    private static List<String> logs(String tag) {
        List<String> out = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            out.add(item.msg);
        }
        return out;
    }

    /**
     * Depth-first, with the root included when it matches.
     */
    private static <T extends View> List<T> find(View view, Class<T> type) {
        List<T> out = new ArrayList<T>();
        if (type.isInstance(view)) {
            out.add(type.cast(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.addAll(find(((ViewGroup) view).getChildAt(i), type));
        }
        return out;
    }

    private static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        for (TextView t : find(view, TextView.class)) {
            out.add(t.getText().toString());
        }
        return out;
    }

    private static int rule(View view, int verb) {
        // getRules is indexed by the rule verb; a set boolean rule holds RelativeLayout.TRUE.
        return ((RelativeLayout.LayoutParams) view.getLayoutParams()).getRules()[verb];
    }

    private static AdOffer offer(CBaseAdview view) throws Exception {
        // Looked up on CBaseAdview, the class that declares the field, since getDeclaredField
        // doesn't search superclasses.
        Field field = CBaseAdview.class.getDeclaredField("mAdOffer");
        field.setAccessible(true);
        return (AdOffer) field.get(view);
    }
}
