/*
 * Drives ANRWatchdog under Robolectric by pumping or withholding the main looper, which decides
 * whether the main thread seems to answer. Each watchdog has a 2000 ms limit and records every
 * listener callback as a string in a shared list that the tests then check. The MotuCrashReporter
 * state gates whether a block is reported, and the @After method resets it.
 */
package com.alibaba.sdk.android.man.crashreporter.handler.anr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.sdk.android.man.crashreporter.MotuCrashReporter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class ANRWatchdogTest {

    /**
     * A copy-on-write list, because the watchdog thread appends while the test thread reads.
     */
    private final List<String> heard = new CopyOnWriteArrayList<String>();

    private ANRWatchdog watchdog() {
        // The 2000 ms limit is below the 3000 and 5000 ms joins, so a blocked main thread is past
        // the limit before those joins time out.
        ANRWatchdog watchdog = new ANRWatchdog(2000).setAnrMessage("blocked");
        watchdog.setListener(new ANRWatchdog.ANRListener() {
            public void onTick(String time, int state) {
                heard.add("tick");
            }

            public void onAnr(String blockedTime) {
                heard.add("anr " + blockedTime);
            }
        });
        watchdog.setInterruptionListener(new ANRWatchdog.InterruptedListener() {
            public void onInterrupted(InterruptedException exception) {
                heard.add("interrupted");
            }
        });
        watchdog.start();
        return watchdog;
    }

    @After
    public void reporterUnset() {
        // Resets the shared reporter state so a value set in one test doesn't carry into the next.
        MotuCrashReporter.getInstance().setCrashReporterState(-1);
    }

    /** Job 16: ticks while the main thread answers; an interrupt reaches the interruption listener. */
    @Test
    public void ticksWhileMainThreadAnswers() throws Exception {
        ANRWatchdog watchdog = watchdog();
        long end = System.currentTimeMillis() + 5000;
        // Idling runs what the watchdog posted to the main thread; without it the main thread
        // would look blocked. The loop gives up after 5 s.
        while (!heard.contains("tick") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("tick", heard.get(0));
        // The interrupt should end the thread through the interruption listener; the join waits at
        // most 5 s for it.
        watchdog.interrupt();
        watchdog.join(5000);
        assertFalse(watchdog.isAlive());
        assertTrue(heard.contains("interrupted"));
    }

    /** Job 16: a blocked main thread is reported once and ends the watch, only while the state is -1. */
    @Test
    public void blockedMainThreadIsReportedOnceWhenReporterUnset() throws Exception {
        // With state 1 and the looper never idled, nothing may be heard in 3 s even though the
        // main thread looks blocked.
        MotuCrashReporter.getInstance().setCrashReporterState(1);
        ANRWatchdog watching = watchdog();
        watching.join(3000);
        assertTrue(watching.isAlive());
        assertTrue(heard.isEmpty());
        watching.interrupt();
        watching.join(5000);

        // Clears the "interrupted" entry left by the first watchdog before the second starts.
        heard.clear();
        MotuCrashReporter.getInstance().setCrashReporterState(-1);
        ANRWatchdog reporting = watchdog();
        reporting.join(5000);
        assertFalse(reporting.isAlive());
        // Exactly one entry holds the message set in watchdog(). There is no tick because the
        // looper was never idled, and the thread has ended on its own.
        assertEquals("[anr blocked]", heard.toString());
    }
}
