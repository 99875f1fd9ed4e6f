/*
 * Stand-in for Google Mobile Ads' AdListener (an ad service, not rebuilt here): the load results
 * that the stand-in's AdView and PublisherInterstitialAd report; each does nothing by default.
 */
package com.google.android.gms.ads;

public class AdListener {

    public void onAdLoaded() { }

    public void onAdFailedToLoad(int errorCode) { }
}
