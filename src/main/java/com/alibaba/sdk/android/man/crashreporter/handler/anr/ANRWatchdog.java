/*
 * Watches whether the Android main looper keeps processing messages, from a background thread.
 * Each round posts a counter-bumping Runnable to the main thread, then polls the counter once a
 * second for up to the timeout. A change fires onTick and the thread idles out the round, or a
 * minute on every third responsive round, before posting again. If the counter never moves and the
 * crash reporter's state is -1, onAnr gets the configured message and the thread ends; an
 * interrupt also ends it after notifying the interruption listener.
 */
package com.alibaba.sdk.android.man.crashreporter.handler.anr;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.sdk.android.man.crashreporter.MotuCrashReporter;

/**
 * 主线主消息监狱狗，如果发现主线程消息超过阀值就发出警告。
 */
public class ANRWatchdog extends Thread {

  public static interface ANRListener {
    void onTick(String time, int state);

    void onAnr(String blockedTime);
  }

  public static interface InterruptedListener {
    void onInterrupted(InterruptedException exception);
  }

  private static final int DEFAULT_TIMEOUT = 5000;

  private static final ANRListener NO_OP_LISTENER = new ANRListener() {

    @Override
    public void onTick(String time, int state) {
    }

    @Override
    public void onAnr(String blockedTime) {
    }
  };

  private static final InterruptedListener DEFAULT_INTERRUPTION_LISTENER = new InterruptedListener() {
    @Override
    public void onInterrupted(InterruptedException exception) {

      Log.w("ANRWatchdog", "Interrupted: " + exception.getMessage());
    }
  };

  private final int timeoutMillis;
  private ANRListener listener = NO_OP_LISTENER;
  private InterruptedListener interruptionListener = DEFAULT_INTERRUPTION_LISTENER;
  private final Handler mainHandler = new Handler(Looper.getMainLooper());
  private String anrMessage = "";
  private boolean reportEnabled = false;

  public ANRWatchdog(int timeoutMillis) {
    this.timeoutMillis = timeoutMillis;
  }

  public ANRWatchdog() {
    this(DEFAULT_TIMEOUT);
  }

  public ANRWatchdog setListener(ANRListener listener) {
    if (listener == null) {
      this.listener = NO_OP_LISTENER;
    } else {
      this.listener = listener;
    }
    return this;
  }

  public ANRWatchdog setInterruptionListener(InterruptedListener listener) {
    if (listener == null) {
      this.interruptionListener = DEFAULT_INTERRUPTION_LISTENER;
    } else {
      this.interruptionListener = listener;
    }
    return this;
  }

  public ANRWatchdog setAnrMessage(String anrMessage) {
    this.anrMessage = anrMessage == null ? "" : anrMessage;
    return this;
  }

  public ANRWatchdog clearAnrMessage() {
    anrMessage = "";
    return this;
  }

  public void setReportEnabled(boolean enabled) {
    reportEnabled = enabled;
  }

  private volatile int tickCount = 0;

  private final Runnable tickRunnable = new Runnable() {
    @Override
    public void run() {

      // Modulo 10 keeps the value small; only inequality with the snapshot taken in run() matters.
      tickCount = (tickCount + 1) % 10;
    }
  };

  @Override
  public void run() {

    setName("ANR-WatchDog");

    int skipCount = 1;
    while (!isInterrupted()) {
      int tc = tickCount;

      mainHandler.post(tickRunnable);
      try {
        // Integer division: the default 5000 gives five one-second polls, 2500 gives two, and
        // anything under 1000 gives none.
        int secondCount = timeoutMillis / 1000;
        boolean isBreak = false;
        for (int i = 1; i <= secondCount; i++) {
          Thread.sleep(1000);
          if (tickCount != tc) {
            listener.onTick(String.valueOf(i), 1);
            skipCount++;
            // skipCount starts at 1 and rises on each responsive round, so the third responsive
            // round pushes it to 4 and triggers the one-minute pause and reset.
            if (skipCount > 3) {
              Thread.sleep(1000 * 60);
              skipCount = 1;
              isBreak = true;
              break;
            }
            // Sleeping the remainder keeps a responsive round about as long as the timeout; a
            // reply after 2 of 5 seconds sleeps 3 more.
            Thread.sleep(1000 * (secondCount - i));
            isBreak = true;
            break;
          }
        }
        if (isBreak) {
          continue;
        }
      } catch (InterruptedException e) {
        interruptionListener.onInterrupted(e);
        return;
      }


      // When the state is not -1 a stalled round does not report; the loop posts a new tick and
      // watches again.
      if (tickCount == tc && MotuCrashReporter.getInstance().getCrashReporterState() == -1) {
        listener.onAnr(anrMessage);
        return;
      }
    }
  }
}
