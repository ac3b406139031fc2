package com.raldalix.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * A handler on a thread of its own, named as given.
 */
public class HandlEx extends Handler {

    public HandlEx(String name) {
        super(start(name));
    }

    private static Looper start(String name) {
        HandlerThread thread = new HandlerThread(name);
        thread.start();
        return thread.getLooper();
    }
}
