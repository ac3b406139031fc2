/** Stand-in for the crash reporter host: holds the reporter state, -1 until the host sets it. */
package com.alibaba.sdk.android.man.crashreporter;

public class MotuCrashReporter {
    private static final MotuCrashReporter instance = new MotuCrashReporter();
    private volatile int crashReporterState = -1;

    public static MotuCrashReporter getInstance() {
        return instance;
    }

    public int getCrashReporterState() {
        return crashReporterState;
    }

    public void setCrashReporterState(int state) {
        crashReporterState = state;
    }
}
