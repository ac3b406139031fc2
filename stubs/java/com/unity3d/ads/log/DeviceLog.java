/** Stand-in for the Unity Ads SDK's logger: writes to logcat. */
package com.unity3d.ads.log;

import android.util.Log;

public class DeviceLog {

    public static void debug(String message) {
        Log.d("DeviceLog", message);
    }
}
