/*
 * Schedules a periodic JobScheduler job that starts KeepService each time it runs.
 */
package com.raldalix.alive.keep;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * A periodic job that restarts KeepService (API 21 and up).
 */
public class ReferJob extends JobService {

	/**
	 * A fixed id makes a second StartJob replace the earlier job instead of adding one.
	 */
	private static final int JOB_ID = 1;

	public static void StartJob(Context context, long seconds) {
		// Seconds become milliseconds; the system may raise a short period to its own minimum.
		JobInfo job = new JobInfo.Builder(JOB_ID, new ComponentName(context, ReferJob.class))
				.setPeriodic(seconds * 1000)
				.setPersisted(false)
				.build();
		JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
		scheduler.schedule(job);
	}

	@Override
	public boolean onStartJob(JobParameters params) {
		startService(new Intent(this, KeepService.class));
		// Returning false means the work is already done, so jobFinished is not needed.
		return false;
	}

	@Override
	public boolean onStopJob(JobParameters params) {
		// Returning false means a stopped run is not rescheduled.
		return false;
	}
}
