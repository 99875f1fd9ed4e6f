/*
 * Stand-in for Google Mobile Ads' RewardedAdCallback (an ad service, not rebuilt here): what the
 * stand-in's RewardedAd.show reports; only the reward must be handled.
 */
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdCallback {

    public void onRewardedAdOpened() { }

    public abstract void onUserEarnedReward(RewardItem reward);

    public void onRewardedAdFailedToShow(int errorCode) { }

    public void onRewardedAdClosed() { }
}
