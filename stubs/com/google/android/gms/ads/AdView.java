/*
 * Stand-in for Google Mobile Ads' banner AdView (an ad service, not rebuilt here): an empty
 * FrameLayout usable in a layout. loadAd follows MobileAds.load (loaded on a connected network,
 * else error code 2, reported later on the main looper to the listener set by then).
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        MobileAds.load(getContext(), () -> {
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

    public void pause() { }

    public void resume() { }
}
