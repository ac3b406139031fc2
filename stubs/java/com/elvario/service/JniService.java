/** Stand-in for the game's native code across JNI: logs each call and keeps it for reading. */
package com.elvario.service;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class JniService {
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    public static void onVideoAdReward(int status, int adType, String placeId) {
        String call = status + "," + adType + "," + placeId;
        calls.add(call);
        Log.i("JniService", "onVideoAdReward(" + call + ")");
        System.out.println("onVideoAdReward(" + call + ")");
    }
}
