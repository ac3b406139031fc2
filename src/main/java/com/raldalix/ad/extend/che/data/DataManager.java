/*
 * Keeps one DataManager per show type. Each wraps a NetAdHelper for that type and routes the
 * helper's load results and errors to the listener registered under the request id. The first
 * getInstance call also fills the static applist with installed package names. Callers take an id
 * from newid, register a listener with setLisetener, then call loadNext with that id so the result
 * finds its listener.
 */
package com.raldalix.ad.extend.che.data;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.raldalix.ad.extend.che.utils.NetUtil;
import com.raldalix.ad.extend.che.utils.UUIDS;
import com.raldalix.alive.util.MetaUtil;
import com.raldalix.util.ACache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

// One ad data source per show type; hands the helper's results to the listener of each request id.
public class DataManager implements NetAdHelper.DataNotify {

	/**
	 * Filled on the first getInstance call and not refreshed afterwards.
	 */
	public static List<String> applist = null;

	private static HashMap<String, DataManager> instances = new HashMap<String, DataManager>();

	private NetAdHelper mHelper;
	/**
	 * Entries stay after a result arrives; registering the same id again replaces the earlier
	 * listener.
	 */
	private HashMap<String, NetAdHelper.DataNotify> mListeners = new HashMap<String, NetAdHelper.DataNotify>();

	private DataManager(Context context, String showType) {
		// the request's ch_id and ver, read from the show type's cache
		ACache cache = ACache.get(context, showType);
		cache.put("channel", MetaUtil.getMetaFromApplication(context, "channel"));
		cache.put("version", NetUtil.getAppVersion(context));
		mHelper = new NetAdHelper(context, showType);
		mHelper.setDataListener(this);
	}

	/**
	 * Synchronized so two threads cannot both build the applist or two managers for one show type.
	 */
	public static synchronized DataManager getInstance(Context context, String showType) {
		if (applist == null) {
			applist = new ArrayList<String>();
			for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
				applist.add(info.packageName);
			}
		}
		if (!instances.containsKey(showType)) {
			// The application context is cached, so a manager never holds an activity.
			instances.put(showType, new DataManager(context.getApplicationContext(), showType));
		}
		return instances.get(showType);
	}

	public String newid() {
		return UUIDS.getUUID();
	}

	public void setLisetener(String id, NetAdHelper.DataNotify listener) {
		mListeners.put(id, listener);
	}

	public void loadNext(String id, String adid) {
		mHelper.loadNext(id, adid);
	}

	public void toShow(String offerid) {
		mHelper.toShow(offerid);
	}

	@Override
	public void onLoadFinish(String id, AdOffer offer, int source) {
		NetAdHelper.DataNotify listener = mListeners.get(id);
		// A result whose id has no registered listener is dropped.
		if (listener != null) {
			listener.onLoadFinish(id, offer, source);
		}
	}

	@Override
	public void onError(String id, int errorline, String message) {
		NetAdHelper.DataNotify listener = mListeners.get(id);
		if (listener != null) {
			listener.onError(id, errorline, message);
		}
	}
}
