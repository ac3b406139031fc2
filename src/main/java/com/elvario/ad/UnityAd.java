/*
 * Starts Unity Ads with one listener and shows rewarded video once Unity reports a matching
 * placement ready. Placement ids are not set up front; the listener learns them in onUnityAdsReady
 * by matching zone names, so they stay null until then. Finish events become native reward calls
 * through JniService.onVideoAdReward on the GL thread. The interstitial and banner play methods
 * and the lifecycle hooks do nothing.
 */
package com.elvario.ad;

import com.elvario.service.JniService;
import com.hippogames.ludosaga.AppActivity;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.log.DeviceLog;
import com.unity3d.ads.metadata.MediationMetaData;
import com.unity3d.ads.metadata.PlayerMetaData;
import com.unity3d.ads.misc.Utilities;

public class UnityAd implements AdInterface            {
    private AppActivity appActivity;
    /**
     * The same listener instance goes to both setListener and initialize, so all SDK events arrive
     * in the inner class.
     */
    final UnityAdsListener unityAdsListener = new UnityAdsListener();

    private String incentivizedPlacementId;
    private String interstitialPlacementId;

    private final String defaultGameId = "YOUR_UNITY_GAME_ID";

    /**
     * A static counter shared by all instances. Each shown video sends its value as the mediation
     * ordinal and then increments it.
     */
    private static int ordinal=1;
    private static String interstitialPlaceId;
    private static String videoPlaceId;
    private static String bannerPlaceId;

    public void initAd(AppActivity activity) {
        this.appActivity=activity;
        UnityAds.setListener(unityAdsListener);
        UnityAds.setDebugMode(true);





        // Configure mediation meta data
        MediationMetaData meta = new MediationMetaData(appActivity);

        meta.setName("mediationPartner");
        meta.setVersion("v12345");
        meta.commit();

        // Initialize the SDK
        UnityAds.initialize(appActivity, defaultGameId, unityAdsListener,false);


    }

    public void playVideo(String placeId) {
        // Nothing happens if the placement is not ready. The place id and metadata are set only
        // for a video that is actually shown.
        if (UnityAds.isReady(incentivizedPlacementId)) {
            videoPlaceId=placeId;
            // Sets a server ID
            PlayerMetaData meta1 = new PlayerMetaData(appActivity);
            meta1.setServerId("rikshot");
            meta1.commit();

            MediationMetaData meta2 = new MediationMetaData(appActivity);
            // Post-increment sends the current value and then raises it, so the first video shown
            // sends 1 and the next sends 2.
            meta2.setOrdinal(ordinal++);
            meta2.commit();

            UnityAds.show(appActivity, incentivizedPlacementId);

        }

    }

    public boolean canPlayVideo(){
        // Checks the rewarded placement learned from onUnityAdsReady and starts no load itself.
        return UnityAds.isReady(incentivizedPlacementId);
    }

    public void playInterstitialAd(String placeId) {

    }

    public void playBanner(String placeId,int adType) {

    }

    public boolean canPlayInterstitialAd() {
        return UnityAds.isReady(interstitialPlacementId);
    }

    public void onResume() {

    }

    public void onPause() {

    }

    public void onDestroy() {

    }


    private class UnityAdsListener implements IUnityAdsListener {
        @Override
        public void onUnityAdsReady(final String zoneId) {
            DeviceLog.debug("onUnityAdsReady: " + zoneId);
            Utilities.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Zone names fill the two placement slots: the first group sets the
                    // interstitial placement and the second sets the rewarded one. Other zones are
                    // ignored, and a later ready event from the same group replaces the stored id.
                    switch (zoneId) {
                        case "video":
                        case "defaultZone":
                        case "defaultVideoAndPictureZone":
                            interstitialPlacementId = zoneId;
                            break;
                        case "rewardedVideo":
                        case "rewardedVideoZone":
                        case "incentivizedZone":
                            incentivizedPlacementId = zoneId;
                            break;
                        default:
                            break;
                    }
                }
            });
            toast("Ready", zoneId);
        }

        @Override
        public void onUnityAdsStart(String zoneId) {
            DeviceLog.debug("onUnityAdsStart: " + zoneId);
            toast("Start", zoneId);
        }

        @Override
        public void onUnityAdsFinish(String zoneId, UnityAds.FinishState result) {
            DeviceLog.debug("onUnityAdsFinish: " + zoneId + " - " + result);
            toast("Finish", zoneId + " " + result);
            // Only a video watched to the end sends status 1 (rewarded); a skipped or failed one
            // sends 4 (closed). Both zone groups send it with videoPlaceId on the GL thread.
            final int status = result == UnityAds.FinishState.COMPLETED ? 1 : 4;
            // Zones outside both groups send nothing to native code.
            switch (zoneId) {
                case "video":
                case "defaultZone":
                case "defaultVideoAndPictureZone":
                    appActivity.runOnGLThread(new Runnable() {

                        @Override

                        public void run() {
                            JniService.onVideoAdReward(status, 4 , videoPlaceId);
                        }

                    });
                    break;
                case "rewardedVideo":
                case "rewardedVideoZone":
                case "incentivizedZone":
                    appActivity.runOnGLThread(new Runnable() {

                        @Override

                        public void run() {
                            JniService.onVideoAdReward(status, 4 , videoPlaceId);
                        }

                    });
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
            // Errors are only logged, and nothing is sent to native code.
            DeviceLog.debug("onUnityAdsError: " + error + " - " + message);
            toast("Error", error + " " + message);
        }

        // Toast output is disabled
        private void toast(String title, String msg) {
        }

    }
}
