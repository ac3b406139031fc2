/*
 * Makes each test start like a new app process and gives tests ways to wait on the main looper.
 * fresh starts the AdServer once, resets static SDK state by reflection, and stores the server url
 * in the default ACache for the SDK to find. launch builds a fully set-up AppActivity. await polls
 * a condition while running the main looper, and settle uses await to let time pass.
 */
package com.hippogames.ludosaga;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import adserver.AdServer;

import com.elvario.ad.AdmobAd;
import com.elvario.ad.HippoAd;
import com.elvario.service.JniService;
import com.raldalix.ad.AdService;
import com.raldalix.ad.extend.che.data.AdImageHelper;
import com.raldalix.ad.extend.che.data.DataManager;
import com.raldalix.alive.keep.KeepService;
import com.raldalix.analytics.sdk.AnalyticsManager;
import com.raldalix.util.ACache;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.Callable;

/** The Android host of the tests: a fresh process, the ad server stand-in, and waits on the main looper. */
public class Host {

    /**
     * Shared by all tests in the JVM once started; tests read its url.
     */
    public static AdServer server;

    /** Clears what a new process would not have, and points the SDK at the ad server stand-in. */
    public static void fresh() throws Exception {
        if (server == null) {
            // The port comes from the adserver.port system property, or 0 when it isn't set.
            server = AdServer.start(Integer.getInteger("adserver.port", 0));
        }
        // Singletons and layout holders are set to null, and the static collections are emptied in
        // place.
        clear(HippoAd.class, "instance");
        clear(HippoAd.class, "topFrameLayout");
        clear(HippoAd.class, "bottomFrameLayout");
        clear(AdmobAd.class, "bannerPlaceId");
        clear(DataManager.class, "instances");
        DataManager.applist = null;
        // Emptying the cache map makes the next ACache.get build an instance for the current
        // application's cache directory.
        clear(ACache.class, "caches");
        clear(AdImageHelper.class, "downloadList");
        clear(AdImageHelper.class, "loadToShowMaps");
        KeepService.setOnModuleListener(null);
        JniService.calls.clear();
        AnalyticsManager.events.clear();
        // The put comes after caches was emptied, so it goes to a new instance. It is stored with
        // no expiry.
        AdService.TEST_SERVER = true;
        ACache.get(RuntimeEnvironment.getApplication()).put("chestnut_test_sever", server.url());
    }

    public static ActivityController<AppActivity> launch() {
        // setup takes the activity through create, start, postCreate, resume and visible.
        return Robolectric.buildActivity(AppActivity.class).setup();
    }

    /** Runs the main looper until done holds, or fails after five seconds. */
    public static void await(Callable<Boolean> done) throws Exception {
        // One 5-second limit covers the whole wait, however often the condition is checked.
        long end = System.currentTimeMillis() + 5000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Idling runs posted work, and the sleep gives background threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A last pass runs what the final check left queued, so callers see its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper for a while, for what must not happen. */
    public static void settle(long millis) throws Exception {
        final long end = System.currentTimeMillis() + millis;
        // Only time ends this wait, inside await's 5-second limit; a millis above about 5000 ends
        // in the timeout AssertionError.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return System.currentTimeMillis() > end;
            }
        });
    }

    private static void clear(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        Object value = field.get(null);
        // Maps and collections are emptied in place, so final fields keep their object. Anything
        // else, including an existing null, is set to null.
        if (value instanceof Map) {
            ((Map<?, ?>) value).clear();
        } else if (value instanceof Collection) {
            ((Collection<?>) value).clear();
        } else {
            field.set(null, null);
        }
    }
}
