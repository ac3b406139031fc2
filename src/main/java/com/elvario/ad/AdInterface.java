/*
 * Contract shared by the ad network wrappers and the proxy: set up against the activity, show
 * video, interstitial or banner ads, and follow the activity lifecycle.
 */
package com.elvario.ad;

import com.hippogames.ludosaga.AppActivity;

public interface AdInterface {
    public void initAd(AppActivity activity);
    public void playVideo(String placeId);
    public void playInterstitialAd(String placeId);
    public void playBanner(String placeId,int adType);
    public void onResume();
    public void onPause();
    public void onDestroy();


}
