/*
 * Checks KeepService's start-up under Robolectric: creating it stores or restores the log level,
 * and onStartCommand schedules a periodic ReferJob and reports a restart through AnalyticsManager.
 * A module listener set once is expected to be persisted and called again on a later start with
 * none set. ReferJob and the ReferWatch alarm are checked as paths that start KeepService again.
 * The listener, AnalyticsManager.events, Module.added and DLog.LOG_LEVEL are static and outlive a
 * test, so fresh resets the first three and the log test puts the level back.
 */
package com.raldalix.alive.keep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.raldalix.alive.util.ShareUtil;
import com.raldalix.analytics.sdk.AnalyticsManager;
import com.raldalix.util.DLog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class KeepServiceTest {

    /**
     * Counts onAddModule calls in a static field, so calls still count when the listener
     * KeepService calls is a restored one rather than the instance set here.
     */
    static class Module implements OnModuleListener {
        static int added;

        public void onAddModule() {
            added++;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void fresh() {
        KeepService.setOnModuleListener(null);
        AnalyticsManager.events.clear();
        Module.added = 0;
    }

    /**
     * Robolectric's create does not call onStartCommand, so start calls it directly with the
     * channel extra and start id 1 and returns its result.
     */
    private int start() {
        Intent intent = new Intent(app, KeepService.class).putExtra("channel", "GooglePlay");
        KeepService service = Robolectric.buildService(KeepService.class, intent).create().get();
        return service.onStartCommand(intent, 0, 1);
    }

    /** Job 14: the log level is stored on the first run and restored from the store after that. */
    @Test
    public void logLevelIsStoredThenRestored() {
        int level = DLog.LOG_LEVEL;
        Robolectric.buildService(KeepService.class).create();
        assertEquals(level, ShareUtil.getIntValue(app, "log_level"));

        // A stored level takes over from the current one on the next create.
        ShareUtil.saveIntValue(app, "log_level", Log.ERROR);
        Robolectric.buildService(KeepService.class).create();
        assertEquals(Log.ERROR, DLog.LOG_LEVEL);
        // DLog.LOG_LEVEL is static, so it is put back for the other tests.
        DLog.LOG_LEVEL = level;
    }

    /** Job 15: schedules its restart, keeps and restores the module, reports the restart once set up. */
    @Test
    public void startSchedulesRestartAndRestoresModule() {
        KeepService.setOnModuleListener(new Module());
        assertEquals(Service.START_STICKY, start());
        assertEquals(1, Module.added);

        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo job = scheduler.getAllPendingJobs().get(0);
        assertEquals(ReferJob.class.getName(), job.getService().getClassName());
        assertTrue(job.isPeriodic());

        // a restart in a new process: no listener set, the persisted one is restored and called
        KeepService.setOnModuleListener(null);
        start();
        // Module.added reaches 2 only if the persisted listener was called on the second start.
        assertEquals(2, Module.added);
        assertEquals(1, AnalyticsManager.initCount);
        assertEquals(2, AnalyticsManager.events.size());
        assertEquals("app_back/restart/1", AnalyticsManager.events.get(0));
    }

    /** Job 15: the scheduled job and the alarm (before API 21) start KeepService again. */
    @Test
    public void jobAndAlarmRestartTheService() {
        ReferJob job = Robolectric.buildService(ReferJob.class).create().get();
        job.onStartJob(null);
        assertEquals(KeepService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        // StartWatch takes seconds: 300 becomes an alarm interval of 300000 ms.
        ReferWatch.StartWatch(app, 300L);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(300000L, alarm.getIntervalMs());
        // The alarm's PendingIntent must be a service intent aimed at KeepService.
        Intent restart = shadowOf(alarm.operation).getSavedIntent();
        assertTrue(shadowOf(alarm.operation).isServiceIntent());
        assertEquals(KeepService.class.getName(), restart.getComponent().getClassName());
    }
}
