package com.raldalix.ad.extend;

import android.content.Context;
import android.view.ViewGroup;

import com.raldalix.ad.AdsConfig;

/**
 * One ad of an engine. Load state: below 3 new or loading, 3 failed, 4 loaded, 5 shown and closed.
 * A show asked for before the load ends waits for it; a failed load asks the engine for the next ad.
 */
public abstract class AbsBaseAdRealize {

    public int Point_X;
    public int Point_Y;
    public int Point_W;
    public int Point_H;
    public ViewGroup mParentView;
    public String mCurrentAdID;

    protected InsideAdEventListener mListener;
    private String mAdShowType;
    private int mLoadState = 0;
    // where a waiting show goes when the load ends: 3 the point, 2 the parent view
    private int mWaitSource = 0;

    public AbsBaseAdRealize(String showType, String id) {
        mAdShowType = showType;
        mCurrentAdID = id;
    }

    public abstract void Init(Context context);

    public abstract void onLoad(String adid);

    protected abstract void onAttach(int eventsource);

    public abstract void detachAd();

    public void setAdEventListener(InsideAdEventListener listener) {
        mListener = listener;
    }

    public String getAdShowType() {
        return mAdShowType;
    }

    public int isLoad() {
        return mLoadState;
    }

    public int getAdLoadstate() {
        return mLoadState;
    }

    public void preLoad(String adid, boolean bpreload) {
        mCurrentAdID = adid;
        mLoadState = 1;
        onLoad(adid);
    }

    public void attachToScreen(Context context, int x, int y, int w, int h) {
        Point_X = x;
        Point_Y = y;
        Point_W = w;
        Point_H = h;
        show(3);
    }

    public void attachToScreen(Context context, ViewGroup parent) {
        mParentView = parent;
        show(2);
    }

    protected void setLoadState(int state) {
        mLoadState = state;
        if (mWaitSource != 0 && (state == 3 || state == 4)) {
            show(mWaitSource);
        }
    }

    private void show(int eventsource) {
        mWaitSource = 0;
        if (mLoadState == 4) {
            onAttach(eventsource);
        } else if (mLoadState == 3) {
            if (mListener != null) {
                mListener.onShowToNext(eventsource, new AdsConfig(mAdShowType));
            }
        } else {
            mWaitSource = eventsource;
        }
    }

    public String toDumpString() {
        return "type:" + mAdShowType + ",id:" + mCurrentAdID + ",state:" + mLoadState;
    }
}
