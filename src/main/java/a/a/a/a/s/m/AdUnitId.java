package a.a.a.a.s.m;

/**
 * AdMob unit ids that the ad code reads from here.
 */
public class AdUnitId {

    public static String getRewardedVideoId() {
        return "YOUR_ADMOB_REWARDED_VIDEO_UNIT_ID";
    }
}
