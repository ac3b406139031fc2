/** Stand-in for the Audience Network SDK's reward data: the user and currency a reward is for. */
package com.facebook.ads;

public class RewardData {
    final String userId;
    final String currency;

    public RewardData(String userId, String currency) {
        this.userId = userId;
        this.currency = currency;
    }
}
