/*
 * Routes the game's ad requests to the AdMob, Facebook and Unity wrappers. For video it picks the
 * first wrapper whose ad is ready, and when none is ready it reports failure to native code
 * through JniService. Banners and interstitials go only to AdMob, and lifecycle calls go to all
 * three.
 */
package com.elvario.ad;

import android.widget.Toast;

import com.elvario.service.JniService;
import com.hippogames.ludosaga.AppActivity;

public class AdProxy implements AdInterface            {
    private AdmobAd admobAd;
    private FacebookAd facebookAd;
    private UnityAd unityAd;

    public AdProxy()
    {
        admobAd=new AdmobAd();
        facebookAd=new FacebookAd();
        unityAd=new UnityAd();
    }


    public void initAd(AppActivity activity) {
        admobAd.initAd(AppActivity.activity);
        // Facebook is set up only when the channel id ends in GooglePlay, and the same test in
        // playVideo means Facebook is never asked on other channels.
        if (AppActivity.channelId.endsWith("GooglePlay")) {
            facebookAd.initAd(AppActivity.activity);
        }
        unityAd.initAd(AppActivity.activity);
    }

    public void playVideo(String placeId) {

        // Priority is Facebook (GooglePlay only), then AdMob, then Unity. AdMob's canPlayVideo
        // also starts a load when none is ready, so a miss here can succeed on a later call.
        if (AppActivity.channelId.endsWith("GooglePlay") && facebookAd.canPlayVideo()) {
            facebookAd.playVideo(placeId);
        }else if (admobAd.canPlayVideo()){
            admobAd.playVideo(placeId);
        } else if (unityAd.canPlayVideo()) {
            unityAd.playVideo(placeId);
        } else {
            //广告加载失败
            JniService.onVideoAdReward(2, 4, placeId);
            Toast.makeText(AppActivity.activity, "Loading video……", Toast.LENGTH_SHORT).show();
        }
    }

    public void playInterstitialAd(String placeId) {
        if (admobAd.canPlayInterstitialAd()) {
            admobAd.playInterstitialAd(placeId);
        } else {
            //广告加载失败
            JniService.onVideoAdReward(2, 3, placeId);
        }
    }

    public void playBanner(String placeId,int adType) {
        admobAd.playBanner(placeId,adType);
    }

    public void removeBannerAtADType(int adType){
        admobAd.removeBannerAtADType(adType);
    }

    public void onResume() {
        admobAd.onResume();
        facebookAd.onResume();
        unityAd.onResume();
    }

    public void onPause() {
        admobAd.onPause();
        facebookAd.onPause();
        unityAd.onPause();
    }

    public void onDestroy() {
        admobAd.onDestroy();
        facebookAd.onDestroy();
        unityAd.onDestroy();
    }
}
