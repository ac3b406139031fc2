/** Stand-in for the Unity Ads SDK's helpers: runs a task on the main thread. */
package com.unity3d.ads.misc;

import android.os.Handler;
import android.os.Looper;

public class Utilities {

    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
