/** Stand-in for the AdMob SDK's banner view: a plain coloured strip that loads a moment later and reports taps. */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

public class AdView extends View {
    private static final String TAG = "AdView";
    private AdListener listener;
    private String adUnitId;
    private boolean loaded;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.DKGRAY);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "click");
                if (!destroyed && listener != null) {
                    listener.onAdOpened();
                    listener.onAdLeftApplication();
                }
            }
        });
    }

    /**
     * Only the height is applied, as a minimum; the width is ignored here.
     */
    public void setAdSize(AdSize size) {
        setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size.height,
                getResources().getDisplayMetrics()));
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Always succeeds without any request: onAdLoaded fires one main-loop pass later, while the
     * real SDK fetches over the network and can call onAdFailedToLoad.
     */
    public void loadAd(AdRequest request) {
        Log.i(TAG, "loadAd " + adUnitId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                loaded = true;
                Log.i(TAG, "loaded " + adUnitId);
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }
        });
    }

    public void pause() {
        Log.i(TAG, "pause");
    }

    public void resume() {
        Log.i(TAG, "resume");
    }

    public void destroy() {
        Log.i(TAG, "destroy");
        destroyed = true;
        loaded = false;
    }
}
