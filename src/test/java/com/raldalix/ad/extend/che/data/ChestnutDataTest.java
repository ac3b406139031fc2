/*
 * Drives the in-house ad engine end to end under Robolectric: each test seeds or fetches offers,
 * loads an interstitial or banner through load, then checks the request body, the on-disk cache,
 * the listener events and the intents a click starts. Cached offers live in the ACache named
 * interest, whose files the tests find by the key's hashCode, so seed, state and the expiry check
 * read and touch those files directly. The tests rely on point to send fetches to a chosen server,
 * so it must run before the load it should affect. setUp calls Host.fresh before every test and
 * gives each test a new activity whose content view is root.
 */
package com.raldalix.ad.extend.che.data;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.hippogames.ludosaga.Host;
import com.raldalix.ad.extend.InsideAdEventListener;
import com.raldalix.ad.extend.che.CBanner;
import com.raldalix.ad.extend.che.CInterstitial;
import com.raldalix.ad.extend.che.core.CAdBase;
import com.raldalix.util.ACache;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/** The in-house ad data path as the Chestnut engine joins it: fetch, cache rules, click and install. */
@RunWith(RobolectricTestRunner.class)
public class ChestnutDataTest {

    /**
     * Names of the listener methods the ad calls, in call order; load clears it, so checks see
     * only events since the latest load plus whatever the DataNotify helper in the failed-fetch
     * test adds.
     */
    private final List<String> ev = new ArrayList<String>();
    private Application app;
    private Activity act;
    private FrameLayout root;
    /**
     * Modification time for the next seeded cache file: it starts 100 s in the past and seed adds
     * 1000 ms per call, so the first seed gets now minus 99 s and each later seed is strictly
     * newer, which fixes the newest-first order the cache test depends on.
     */
    private long age = System.currentTimeMillis() - 100000;

    @Before
    public void setUp() throws Exception {
        Host.fresh();
        app = RuntimeEnvironment.getApplication();
        act = Robolectric.buildActivity(Activity.class).setup().get();
        // root is where click attaches ads and where the click test counts children afterwards.
        root = new FrameLayout(act);
        act.setContentView(root);
    }

    /**
     * Initialises the ad on the activity, records every listener callback by method name through a
     * dynamic proxy, then preloads placement p, which is where the adid p in the fetch test's
     * request comes from; results arrive later, so callers wait on ev with Host.await.
     */
    private CAdBase load(CAdBase ad) throws Exception {
        ev.clear();
        ad.Init(act);
        ad.setAdEventListener((InsideAdEventListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {InsideAdEventListener.class}, (p, m, a) -> {
                    ev.add(m.getName());
                    return null;
                }));
        ad.preLoad("p", true);
        return ad;
    }

    /**
     * Registers the package with Robolectric's package manager so it counts as installed, as the
     * installed-offer checks, the in list and the store-app choice on click need.
     */
    private void install(String pkg) {
        PackageInfo i = new PackageInfo();
        i.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(i);
    }

    private ACache cache() {
        return ACache.get(app, "interest");
    }

    /** Puts an offer in the interstitial cache, each one newer than the last. */
    private void seed(String id, String more) throws Exception {
        // The JSON text is lenient: unquoted values parse as strings, and more is spliced in after
        // the defaults, so offer C relies on its own package_name taking effect over com.C; 9999
        // is passed as the entry's lifetime.
        cache().put(id, new JSONObject("{offer_id:'" + id + "',package_name:com." + id + ",adtype:'2'" + more + "}"), 9999);
        // Setting the mtime of the file named by id.hashCode makes A, seeded first, the oldest and
        // the last seeded offer the newest.
        new File(app.getCacheDir(), "interest/" + id.hashCode()).setLastModified(age += 1000);
    }

    /**
     * -1 means the entry is gone, whether expired or dropped by a save; an entry with no state
     * field reads as 0 through optInt.
     */
    private int state(String id) {
        JSONObject o = cache().getAsJSONObject(id);
        return o == null ? -1 : o.optInt("state");
    }

    /**
     * Stores url under chestnut_test_sever in the app's default ACache; the failed-fetch test
     * later calls it again with Host.server.url() so its next load succeeds.
     */
    private void point(String url) {
        ACache.get(app).put("chestnut_test_sever", url);
    }

    /** Job 11: a load POSTs the request, caches the offers for a day (one without creatives too), downloads each image to its own file and sets them on the view. */
    @Test
    public void fetchCachesOffersAndSetsImages() throws Exception {
        // One-slot array so the server's handler thread can hand the request body back to the
        // test.
        String[] body = new String[1];
        // Creatives are served from the shared server's files path, so image downloads still work
        // while the fetch goes to the local server below.
        String files = Host.server.url().replace("ad/v1/fetch", "files/");
        byte[] reply = ("{\"apps\":[{\"offer_id\":\"9\",\"app_name\":\"A\",\"package_name\":\"com.a\",\"adtype\":\"1\","
                + "\"zorder\":[{\"url\":\"" + files + "inter2.png\"},{\"url\":\"" + files + "inter3.png\"}],\"icon\":{\"url\":\"" + files + "icon3.png\"}},"
                + "{\"offer_id\":\"8\",\"app_name\":\"B\",\"package_name\":\"com.example.inst\"}]}").getBytes();
        // Port 0 binds any free port; the handler records the body and replies with offer 9 (two
        // zorder creatives and an icon) and offer 8, whose package is installed before the load.
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.createContext("/", x -> {
            body[0] = new String(x.getRequestBody().readAllBytes(), "UTF-8");
            x.sendResponseHeaders(200, reply.length);
            x.getResponseBody().write(reply);
            x.close();
        });
        s.start();
        point("http://127.0.0.1:" + s.getAddress().getPort() + "/");
        install("com.example.inst");
        CAdBase ad = load(new CInterstitial("interest", null));
        // The handler has already run once onLoad arrives, so stopping the server here does not
        // lose body[0].
        Host.await(() -> ev.contains("onLoad"));
        s.stop(0);
        JSONObject q = new JSONObject(body[0]);
        assertEquals("7", q.get("s_ver"));
        assertEquals("p", q.get("adid"));
        // ad_type 2 is what this interstitial sends; screen_x <= screen_y below expects portrait
        // dimensions.
        assertEquals("2", q.get("ad_type"));
        assertEquals("GooglePlay", q.get("ch_id"));
        assertFalse(q.getString("mob_id").isEmpty());
        assertTrue(q.getInt("screen_x") <= q.getInt("screen_y"));
        assertEquals(Build.MODEL, q.get("dev"));
        assertTrue(q.has("net"));
        assertEquals(app.getPackageName(), q.getJSONObject("app").get("app_pkg"));
        // The in list carries installed packages, which is why com.example.inst is installed
        // before the load.
        assertTrue(q.getJSONArray("in").toString().contains("com.example.inst"));
        assertEquals("9", ad.getAdOffer().offerid);
        // The first line of the cache file holds the expiry in milliseconds; with a one-day
        // lifetime it should be about now plus 86400000, with 60 s of slack for the test's own run
        // time.
        long dl = Long.parseLong(Files.readAllLines(new File(app.getCacheDir(), "interest/" + "9".hashCode()).toPath()).get(0));
        assertEquals(System.currentTimeMillis() + 86400000, dl, 60000);
        File dir = new File(app.getExternalFilesDir(null), "_cache/ad");
        // Creatives are saved as creative_<offer>_<index> and the icon as icon_<offer>, so offer 9
        // yields three files.
        Host.await(() -> new File(dir, "creative_9_0").exists() && new File(dir, "creative_9_1").exists() && new File(dir, "icon_9").exists());
        // Offer 8 is expected in the cache even though its package is installed.
        assertNotNull(cache().getAsJSONObject("8"));
        ad.attachToScreen(act, 0, 0, 300, 400);
        // The test finds each ImageView by the hashCode of its offer's cache path, the id it
        // expects the engine to set.
        ImageView c = act.findViewById(ad.getAdOffer().zorders.get(0).cache.hashCode());
        ImageView i = act.findViewById(ad.getAdOffer().app_icon.hashCode());
        Host.await(() -> c.getDrawable() != null && i.getDrawable() != null);
    }

    /** Job 12: the newest unshown offer comes first; this app's and installed apps' offers are marked shown; a save drops shown offers. */
    @Test
    public void cacheServesNewestUnshownAndSaveDropsShown() throws Exception {
        // com.D must be installed before the load so offer D counts as installed.
        install("com.D");
        seed("A", "");
        seed("E", "");
        seed("B", ",state:2");
        seed("C", ",package_name:'" + app.getPackageName() + "'");
        seed("D", "");
        // Worked order, newest first: D (installed), C (this app), B (already state 2), E, A; D
        // and C get marked shown and B already is, so E is served and A stays at 0.
        assertEquals("E", load(new CInterstitial("interest", null)).getAdOffer().offerid);
        assertEquals(2, state("C"));
        assertEquals(2, state("D"));
        assertEquals(0, state("A"));
        // Marking A and E shown leaves every seeded offer shown before the second load.
        DataManager.getInstance(app, "interest").toShow("A");
        DataManager.getInstance(app, "interest").toShow("E");
        load(new CInterstitial("interest", null));
        // F is unshown, so the save is expected to keep it at state 0 while dropping the shown
        // ones.
        seed("F", "");
        // Offer 2001 reaching state 0 signals that the second load's fetch has been saved; only
        // then are A to E expected gone.
        Host.await(() -> state("2001") == 0);
        for (String id : "ABCDE".split("")) {
            assertEquals(id, -1, state(id));
        }
        assertEquals(0, state("F"));
    }

    /** Job 12: when the fetch fails a cached offer is used, and with none cached the engine hears onError; a failed preload leaves the next load's result to its listener. */
    @Test
    public void failedFetchFallsBackToCacheElseErrors() throws Exception {
        // Opening and closing a socket yields a local port with no listener, so the fetch fails
        // with a refused connection.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        point("http://127.0.0.1:" + closed.getLocalPort() + "/");
        // S is cached with state 2, yet it still serves as the fallback when the fetch fails.
        seed("S", ",state:2");
        CAdBase ad = load(new CInterstitial("interest", null));
        // The test expects two onLoad events from this load and no onError.
        Host.await(() -> Collections.frequency(ev, "onLoad") == 2);
        assertEquals("S", ad.getAdOffer().offerid);
        assertFalse(ev.contains("onError"));
        // The banner cache holds no offers and the fetch still fails, so there is nothing to fall
        // back on; the load ends in onError with load state 3.
        CAdBase banner = load(new CBanner("banner", null));
        Host.await(() -> ev.contains("onError"));
        assertEquals(3, banner.getAdLoadstate());
        // A bare helper for banner reports through DataNotify, whose calls are added to ev as
        // text.
        NetAdHelper helper = new NetAdHelper(app, "banner");
        helper.setDataListener(new NetAdHelper.DataNotify() {
            public void onError(String id, int errorline, String message) {
                ev.add("error " + id);
            }

            public void onLoadFinish(String id, AdOffer offer, int source) {
                ev.add("finish " + id);
            }
        });
        helper.preLoad("p");
        // The exact element "error " matches only when onError's id is the empty string, so this
        // waits for the failed preload to report with an empty id.
        Host.await(() -> ev.contains("error "));
        // Pointing back at the shared server lets the next load succeed, and loadNext must report
        // finish with its own id n.
        point(Host.server.url());
        helper.loadNext("n", "p");
        Host.await(() -> ev.contains("finish n"));
    }

    /**
     * Waits for load and show, clicks the first child inside the ad's container (the first child
     * of root), and returns the activity intent the click started, or null when none was started.
     */
    private Intent click(CAdBase ad) throws Exception {
        Host.await(() -> ev.contains("onLoad"));
        ad.attachToScreen(act, root);
        Host.await(() -> ev.contains("onShow"));
        ((ViewGroup) root.getChildAt(0)).getChildAt(0).performClick();
        return shadowOf(app).getNextStartedActivity();
    }

    /** Job 13: a predown apk is fetched ahead and installed on click (or fetched by the system's download manager, once), else the link opens in Play, NineApps or the browser. */
    @Test
    public void clickInstallsPredownOrOpensLink() throws Exception {
        // The predown apk name is built from the offer id and the URL's hashCode, so the test can
        // predict where it lands.
        String url = Host.server.url().replace("ad/v1/fetch", "files/app.apk");
        File apk = new File(ApkPreDownHelper.getDir(app) + "predown_P_" + url.hashCode() + ".apk");
        seed("P", ",predown:'" + url + "'");
        CAdBase ad = load(new CInterstitial("interest", null));
        // The click below expects the apk already on disk; the Q case shows the path taken without
        // it.
        Host.await(() -> apk.exists());
        Intent i = click(ad);
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("application/vnd.android.package-archive", i.getType());
        assertEquals(apk.getPath(), i.getData().getPath());
        // After the install intent, P is marked shown, the ad is removed from root and onClick and
        // onHide have fired.
        assertEquals(2, state("P"));
        assertEquals(0, root.getChildCount());
        assertTrue(ev.containsAll(List.of("onClick", "onHide")));
        // Here the test expects no apk ahead of the click: the click starts no activity and
        // instead enqueues a DownloadManager request aimed at the predicted path.
        String late = url.replace("app.apk", "none");
        File lateApk = new File(ApkPreDownHelper.getDir(app) + "predown_Q_" + late.hashCode() + ".apk");
        seed("Q", ",predown:'" + late + "'");
        assertNull(click(load(new CInterstitial("interest", null))));
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(Uri.fromFile(lateApk), shadowOf(shadowOf(dm).getRequest(0)).getDestination());
        // The completion broadcast must start the install of the downloaded apk and unregister one
        // receiver, so the receiver count is taken before sending it.
        int receivers = shadowOf(app).getRegisteredReceivers().size();
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        Host.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(receivers - 1, shadowOf(app).getRegisteredReceivers().size());
        assertEquals(lateApk.getPath(), shadowOf(app).getNextStartedActivity().getData().getPath());
        // With neither store app installed W opens the first link directly; once
        // com.mobile.indiapp is installed the same links go to that package; with Play installed
        // the market link goes to com.android.vending.
        String links = ",link:['https://w.example/o','https://www.9apps.example.com/o']";
        seed("W", links);
        assertEquals("https://w.example/o", click(load(new CInterstitial("interest", null))).getDataString());
        install("com.mobile.indiapp");
        seed("N", links);
        assertEquals("com.mobile.indiapp", click(load(new CInterstitial("interest", null))).getPackage());
        install("com.android.vending");
        seed("G", ",link:['market://details?id=com.G']");
        i = click(load(new CInterstitial("interest", null)));
        assertEquals("com.android.vending", i.getPackage());
        assertEquals("market://details?id=com.G", i.getDataString());
    }

    /** Rules the cache rests on: an offer keeps its fields through the cache, entries put for a time expire, plain ones stay. */
    @Test
    public void offerRoundTripAndCacheExpiry() throws Exception {
        // The input covers each field AdOffer writes back, with nested zorder, icon and link, so
        // the loop checks that every key comes out as the same string.
        JSONObject in = new JSONObject("{offer_id:'1',state:2,adtype:'21',app_name:'a',package_name:'com.a',category:'c',close:'3',"
                + "dynamic:'1',predown:'u',innertext:'t',has_install:'0',lj:'1',zorder:[{tp:'img',compose:'9',w:'3',h:'4',url:'z',"
                + "cache:'f'}],icon:{w:'5',h:'6',url:'i',cache:'g'},link:['l','m']}");
        JSONObject out = new AdOffer(in, "interest").toJSONObject();
        for (Iterator<String> k = in.keys(); k.hasNext();) {
            String key = k.next();
            assertEquals(key, in.get(key).toString(), out.get(key).toString());
        }
        // A lifetime of -1 leaves the entry already expired, 60 keeps it for the test's duration,
        // and a put without a lifetime is expected to stay.
        cache().put("old", in, -1);
        cache().put("new", in, 60);
        cache().put("plain", "v");
        assertNull(cache().getAsJSONObject("old"));
        assertNotNull(cache().getAsJSONObject("new"));
        assertEquals("v", cache().getAsString("plain"));
        assertEquals(2, cache().getRomObjectList().length);
    }
}
