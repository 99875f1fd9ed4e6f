/*
 * Sets up the app process: installs multidex support when the base context is attached, then at
 * creation starts the Mobile Ads SDK and creates the shared AdManager that later getInstance calls
 * depend on.
 */
package ralrevo.dailywallpaperfrombing;

import android.content.Context;
import android.util.Log;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.google.android.gms.ads.MobileAds;

import ralrevo.dailywallpaperfrombing.utils.AdManager;

public class MyApplication extends MultiDexApplication {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("MyApplication", "onCreate my application");

        // Initialize the Mobile Ads SDK
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

        // Create the single AdManager
        AdManager.initialize();
        // getInstance throws when initialize created nothing, so this call checks that the setup
        // worked.
        AdManager.getInstance();
    }
}
