/*
 * Carries one show-type string that selects an ad slot, and defines the short platform codes and
 * show-type keys compared against it.
 */
package com.raldalix.ad;

public class AdsConfig {

    private String mShowType ;

    public AdsConfig() {
    }

    public AdsConfig(String mShowType) {
        this.mShowType = mShowType;
    }

    public void setShowType(String mShowType) {
        this.mShowType = mShowType;
    }

    public String getShowType() {
        return mShowType;
    }

    @Override
    public String toString() {
        // Returns the raw show type, so it is null after the no-argument constructor until the
        // setter runs.
        return mShowType;
    }

    public  final static String ADS_ADMOB = "GP" ;
    public  final static String ADS_BATMOBI = "BT" ;
    public  final static String ADS_APPLOVIN = "LV" ;
    public  final static String ADS_FACEBOOK = "FB" ;

    public  final static String ADS_TYPE_BANNER = "banner" ;
    public  final static String ADS_TYPE_INTERSTITIAL = "interest" ;
    public  final static String ADS_TYPE_REWARDED = "reward" ;

    public  final static String ADS_CHESTNUT = "CHE" ;
    public final static String ADS_INCHESTNUT = "in-chs";

    public  final static String ADS_TYPE_NATIVE = "native" ;

}
