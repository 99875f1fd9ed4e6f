/*
 * Keeps one shared AdManager that drives three kinds of ads, and initialize must run before
 * getInstance, which throws otherwise. A rewarded video is shown as soon as its load finishes,
 * with toasts for loading, failure and reward. A banner stays hidden until it loads. An
 * interstitial is limited by a timestamp kept in default shared preferences: loadInterstitial
 * reads it to decide whether to request one, and showInterstitial writes it after showing, then
 * drops the ad so the next cycle builds a fresh one.
 */
package ralrevo.dailywallpaperfrombing.utils;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import ralrevo.dailywallpaperfrombing.R;

public class AdManager {

    /**
     * Replaced on each loadRewardVideo call, and the load callback reads this field, so it shows
     * the most recent ad.
     */
    private RewardedAd rewardedAd;

    public AdView bannerView;

    /**
     * Null when no interstitial is pending: before the first load, after a skipped load, and after
     * one is shown.
     */
    private PublisherInterstitialAd interstitial;

    private static AdManager instance;

    /**
     * Registers itself as the singleton, and only initialize calls this.
     */
    private AdManager(){ instance = this; }

    private RewardedAdLoadCallback createRewardLoadCallback(final Activity activity){
        return new RewardedAdLoadCallback() {

            @Override
            public void onRewardedAdLoaded() {
                // Try to show the ad
                if(rewardedAd != null && rewardedAd.isLoaded()){
                    // Shows the ad as soon as it finishes loading, and the reward listener reuses
                    // the same activity for its toast.
                    rewardedAd.show(activity, createRewardListener(activity));
                }
            }

            @Override
            public void onRewardedAdFailedToLoad(int errorCode) {
                Toast.makeText(activity, activity.getString(R.string.supportMeError), Toast.LENGTH_LONG).show();
            }
        };
    }

    private RewardedAdCallback createRewardListener(final Activity activity){
        return new RewardedAdCallback(){

            @Override
            public void onRewardedAdOpened() { }

            @Override
            public void onUserEarnedReward(RewardItem reward) {
                Toast.makeText(activity, activity.getString(R.string.supportMeFinish), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onRewardedAdFailedToShow(int i) { }

            @Override
            public void onRewardedAdClosed() {

            }
        };
    }

    private void requestInterstitial(final Activity activity){
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
        interstitial.loadAd(adRequest);
        // showInterstitial is reached only from onAdLoaded, so the ad is shown as soon as it
        // loads.
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.i("Advertising", "InterstitialAd is loaded");
                // Show
                showInterstitial(activity);
            }
        });
    }

    private void showInterstitial(Activity activity){
        if(this.interstitial == null){
            Log.i("Advertising", "Interstitial value is null, don't show anything");
            return;
        }
        // Try to show the interstitial if successfully loaded
        if(interstitial.isLoaded()){
            Log.i("Advertising", "Interstitial loaded, time to show it");
            // The time of showing is stored in the same pattern loadInterstitial parses, so the
            // two methods must keep that pattern in step.
            interstitial.show();
            // Save the last time we displayed
            SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a", Locale.US);
            Calendar date = Calendar.getInstance();
            String currentDate = df.format(date.getTime());
            // Shared preference
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            // Clearing the field after saving makes a later showInterstitial call return early
            // until loadInterstitial creates a new ad.
            prefs.edit().putString("lastNewInterstitial", currentDate).apply();
            // Reset for the next time
            interstitial = null;
        }else{
            Log.i("Advertising", "Interstitial is not loaded perfectly, request a new one !");
        }
    }

    public static synchronized void initialize() {
        // Synchronized and checked for null, so repeated calls keep the first instance.
        if (instance == null) { new AdManager(); }
    }

    public static synchronized AdManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException(AdManager.class.getSimpleName() +
                    " is not initialized, call initialize() method first.");
        }
        return instance;
    }

    public void loadRewardVideo(Activity activity) {
        // A null activity is ignored, with no request and no toast.
        if(activity != null){
            // Load Reward video
            rewardedAd = new RewardedAd(activity, activity.getString(R.string.rewardVideo));
            AdRequest adRequest = new AdRequest.Builder().build();
            // Loaded the ad
            rewardedAd.loadAd(adRequest, createRewardLoadCallback(activity));
            // The loading toast appears right after the request is sent, and the failure or reward
            // toast follows from the callbacks.
            Toast.makeText(activity, activity.getString(R.string.supportMeLoading), Toast.LENGTH_SHORT).show();
        }
    }

    public void loadBanner(View view) {
        // Lookup the AdView
        bannerView = view.findViewById(R.id.adView);
        // Hidden first, and made visible only in onAdLoaded; on failure it stays hidden and only
        // the error code is logged.
        bannerView.setVisibility(View.GONE);
        AdRequest adRequest = new AdRequest.Builder().build();
        // Sent loading request
        bannerView.loadAd(adRequest);
        bannerView.setAdListener(new AdListener() {

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // Code to be executed when an ad fails to load.
                Log.e("Advertising", "SmartBannerAd failed to load, error code = " + errorCode);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.i("Advertising", "SmartBannerAd is loaded");
                // Show the banner once loaded
                bannerView.setVisibility(View.VISIBLE);
            }
        });
    }

    public void loadInterstitial(Activity activity){
        String unitId = activity.getString(R.string.interstitial);
        // We need to check the last time displayed
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a", Locale.US);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // The default lies far in the past, so with no saved time the gap is large and a new
        // interstitial is requested.
        String lastInterstitial = prefs.getString("lastNewInterstitial", "26/11/1993 09:10:15 am");
        try {
            Date dateLastInterstitial = df.parse(lastInterstitial);
            // Now is formatted and parsed again so both dates go through the same pattern and
            // seconds precision before subtracting.
            Date dateNow = df.parse(df.format(Calendar.getInstance().getTime()));
            // If we have date
            if(dateLastInterstitial != null  && dateNow != null){
                // Calcul difference between dateLastInterstitial & dateNow
                long diff = dateNow.getTime() - dateLastInterstitial.getTime();
                // toHours truncates: shown at 10:00, a check at 13:30 gives 3 hours and skips,
                // while 14:00 gives 4 and requests a new ad; a negative gap, saved time later than
                // now, also requests one.
                long diffHour = TimeUnit.MILLISECONDS.toHours(diff);
                // Shown within the last 4 hours: none now; else a new one
                if( diffHour >= 0 && diffHour <= 3 ){
                    Log.i("Advertising", "Interstitial already showed in the last 4 hours, set it to null");
                    interstitial = null;
                }else{
                    Log.i("Advertising", "New interstitial");
                    // New interstitial each time
                    interstitial = new PublisherInterstitialAd(activity);
                    // Set the adUnit
                    interstitial.setAdUnitId(unitId);
                    // Request the interstitial
                    requestInterstitial(activity);
                }
            }
        } catch (ParseException e) {
            // A saved time that cannot be parsed leaves the interstitial field unchanged and
            // requests nothing.
            Log.e("Advertising", e.toString());
        }
    }
}
