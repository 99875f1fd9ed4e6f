/*
 * Stand-in for Google Mobile Ads' MobileAds (an ad service, not rebuilt here). Initialising does
 * nothing. It also holds the stand-in's one load rule, shared by its ad classes: a load succeeds
 * when the device reports a connected network and fails with error code 2 (network error)
 * otherwise, and the result is posted to the main looper. No ads are shown and nothing is fetched.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.function.IntConsumer;

public class MobileAds {

    public static void initialize(Context context, String applicationCode) { }

    /**
     * The stand-in's load: runs loaded, or failed with error code 2, later on the main looper.
     */
    public static void load(Context context, Runnable loaded, IntConsumer failed) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm == null ? null : cm.getActiveNetworkInfo();
        boolean connected = network != null && network.isConnected();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (connected) {
                loaded.run();
            } else {
                failed.accept(2);
            }
        });
    }
}
