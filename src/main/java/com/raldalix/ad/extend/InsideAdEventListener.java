/*
 * Callbacks from one ad to its engine. onShowToNext is called by AbsBaseAdRealize when a show
 * meets a failed load; onShowToNextEnginer carries a platform type and the place map that
 * ConverArgs builds.
 */
package com.raldalix.ad.extend;

import com.raldalix.ad.AdsConfig;

import java.util.HashMap;

/**
 * Events of one ad to its engine.
 */
public interface InsideAdEventListener {
    public void onVideoPlayStart(String showType);
    public void onVideoPlayEnd(String showType);
    public void onLoad(String showType);
    public void onClick();
    public void onHide();
    public void onShow();
    public void onError(int vType);
    public void onShowToNext(int eventsource, AdsConfig showType);
    public void onShowToNextEnginer(String platformType, AdsConfig showType, int eventsource, HashMap<String, Object> args);
}
