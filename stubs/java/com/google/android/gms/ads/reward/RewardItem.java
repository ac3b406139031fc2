/** Stand-in for the AdMob SDK's reward item: the reward a watched video grants. */
package com.google.android.gms.ads.reward;

public interface RewardItem {

    String getType();

    int getAmount();
}
