/*
 * Stand-in for Google Mobile Ads' doubleclick PublisherInterstitialAd (an ad service, not rebuilt
 * here). loadAd follows MobileAds.load (loaded on a connected network, else error code 2, reported
 * later on the main looper to the listener set by then); a loaded ad is ready until show() uses
 * it. Showing displays nothing.
 */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.MobileAds;

public class PublisherInterstitialAd {

    private final Context context;

    private AdListener adListener;

    private boolean loaded;

    public PublisherInterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) { }

    public void loadAd(PublisherAdRequest request) {
        MobileAds.load(context, () -> {
            loaded = true;
            if (adListener != null) {
                adListener.onAdLoaded();
            }
        }, errorCode -> {
            if (adListener != null) {
                adListener.onAdFailedToLoad(errorCode);
            }
        });
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
    }
}
