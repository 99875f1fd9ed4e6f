/*
 * Stand-in for Google Mobile Ads' RewardItem (an ad service, not rebuilt here): the reward that
 * RewardedAd hands to RewardedAdCallback.onUserEarnedReward; the app reads nothing from it.
 */
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
