/*
 * Stand-in for Google Mobile Ads' RewardedAdLoadCallback (an ad service, not rebuilt here): the
 * load results of the stand-in's RewardedAd; each does nothing by default.
 */
package com.google.android.gms.ads.rewarded;

public class RewardedAdLoadCallback {

    public void onRewardedAdLoaded() { }

    public void onRewardedAdFailedToLoad(int errorCode) { }
}
