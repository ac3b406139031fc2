/*
 * Runs as a sticky, unbound service. On each start it calls ReferWatch below Lollipop and ReferJob
 * otherwise, both with 300L. It persists the static OnModuleListener to shared preferences by
 * serialization, or restores it from there. It then initialises analytics if needed, reports an
 * "app_back" event, and calls the listener's onAddModule. The static mContext is set in onCreate,
 * and getContext returns null before that.
 */
package com.raldalix.alive.keep;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.raldalix.ad.AdServiceHelper;
import com.raldalix.ad.SdkConfig;
import com.raldalix.alive.util.MetaUtil;
import com.raldalix.alive.util.SerializeUtil;
import com.raldalix.alive.util.ShareUtil;
import com.raldalix.alive.util.StringUtil;
import com.raldalix.analytics.sdk.AnalyticsManager;
import com.raldalix.util.DLog;

import java.io.IOException;

public class KeepService extends Service{
	private final static String TAG = "KeepService";
	private static OnModuleListener mListener;
	private static Context mContext;
	
	public static void setOnModuleListener(OnModuleListener listener) {
		mListener = listener;
	}
	
	public static Context getContext() {
		return mContext;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// When the stored value is -1, the current DLog.LOG_LEVEL is saved. Otherwise the stored
		// value replaces it, so a saved level carries over across restarts.
		int logLevel = ShareUtil.getIntValue(this,"log_level");
		if(logLevel == -1) {
			ShareUtil.saveIntValue(this,"log_level", DLog.LOG_LEVEL);
		} else {
			DLog.LOG_LEVEL = logLevel;
		}
		DLog.i(TAG, "KeepService onCreate");
		mContext = this;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		DLog.i(TAG, "KeepService onStartCommand");
		
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			ReferWatch.StartWatch(this,300L);
		} else {
			ReferJob.StartJob(this,300L);
		}
		
		// The listener is written only when nothing is stored yet, so later setOnModuleListener
		// calls never replace the saved copy. A serialization failure is only printed.
		if(StringUtil.isEmpty(ShareUtil.getStringValue(mContext, "listener_object"))
				&& mListener != null) {
			try {
				String ob = SerializeUtil.serialize(mListener);
				ShareUtil.saveStringValue(mContext, "listener_object",ob);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		SdkConfig.AnalyticsConfig alsconfig=AdServiceHelper.localAnaluticsConfig(getContext());
		if(alsconfig != null) {
			// Initialisation happens once per config, but the event is sent on every start
			// command.
			if(!AnalyticsManager.hasInit(alsconfig)) {
				AnalyticsManager.setConfig(alsconfig);
				AnalyticsManager.init(getApplication(),getContext(), alsconfig.key, alsconfig.secret);	
			}
			AnalyticsManager.sendCustomEvent("app_back", "restart", "1");
		}
	
		// Restore the listener persisted by an earlier start
		if(mListener == null) {
			try {
				// On either exception mListener stays null, and the channel branch below runs
				// instead.
				mListener = (OnModuleListener) SerializeUtil.deSerialize(ShareUtil.getStringValue(mContext, "listener_object"));
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		
		if(mListener != null) {
			mListener.onAddModule();
		} else {
			// A START_STICKY restart can deliver a null intent, which is treated as no channel.
			String channel = intent != null ? intent.getStringExtra("channel") : "";
			if( StringUtil.isEmpty(channel)) {
				MetaUtil.getMetaFromApplication(mContext,"channel");
			}	
		}
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null makes the service start-only; it cannot be bound.
		return null;
	}
}
