package com.raldalix.ad;

/**
 * Callbacks of the ad SDK to the app.
 */
public interface AdEventLisener {
    public void onLoad(String platform, String showType);
    public void onClick();
    public void onShow();
    public void onHide();
    public void onVideoPlayStart(String showType);
    public void onVideoPlayEnd(String showType);
    public void onError(int errorCode);
}
