package com.hippogames.ludosaga;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.elvario.ad.AdProxy;
import com.elvario.ad.HippoAd;
import com.raldalix.alive.keep.KeepService;
import com.raldalix.alive.util.MetaUtil;
import com.raldalix.util.HandlEx;

/**
 * The game's activity. It sets up the ads and the keep-alive service; the game's native code
 * reaches the ads through adProxy and HippoAd, and hears back on the game's thread.
 */
public class AppActivity extends Activity {

    public static AppActivity activity;
    public static String channelId;
    public static String deviceId;
    public static AdProxy adProxy;

    private static final HandlEx glThread = new HandlEx("GLThread");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        channelId = MetaUtil.getMetaFromApplication(this, "channel");
        deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        adProxy = new AdProxy();
        adProxy.initAd(this);
        HippoAd.getInstance().init(this);

        Intent keep = new Intent(this, KeepService.class);
        keep.putExtra("channel", channelId);
        startService(keep);
    }

    /** Runs the task on the game's thread. */
    public void runOnGLThread(Runnable task) {
        glThread.post(task);
    }

    @Override
    protected void onResume() {
        super.onResume();
        adProxy.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        adProxy.onPause();
    }

    @Override
    protected void onDestroy() {
        adProxy.onDestroy();
        super.onDestroy();
    }
}
