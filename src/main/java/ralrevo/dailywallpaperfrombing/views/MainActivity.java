/*
 * Main screen that sets a theme from preferences, loads an ad banner and shows three tabs
 * (wallpaper, preferences, about) in a ViewPager mirrored by a TabLayout. onCreate orders its
 * steps so the theme is applied before the content view is inflated. Meanwhile a background thread
 * launches the intro once on first start. onPause and onResume pass the lifecycle on to the shared
 * banner view.
 */
package ralrevo.dailywallpaperfrombing.views;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;

import ralrevo.dailywallpaperfrombing.R;
import ralrevo.dailywallpaperfrombing.utils.AdManager;

public class MainActivity extends AppCompatActivity {
    /**
     * Shared singleton, so the banner loaded in onCreate is the same one paused and resumed below.
     */
    private final AdManager adManager = AdManager.getInstance();
    private SharedPreferences preferences;

    /**
     * Maps pager positions 0, 1 and 2 to the wallpaper, preference and about fragments; any other
     * position falls back to a new wallpaper fragment.
     */
    private class SectionsPagerAdapter extends FragmentPagerAdapter {
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return WallpaperFragment.newInstance();

                case 1:
                    return PreferenceFragment.newInstance();

                case 2:
                    return AboutFragment.newInstance();
                default:
                    return WallpaperFragment.newInstance();
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.tab1);
                case 1:
                    return getString(R.string.tab2);
                case 2:
                    return getString(R.string.tab3);
            }
            // Positions outside 0 to 2 have no title.
            return null;
        }

        private SectionsPagerAdapter(FragmentManager fm) {
            // Only the visible page reaches the resumed state.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public int getCount() {
            // Must match the cases in getItem and getPageTitle.
            return 3;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // OBTAIN THE FIREBASE ANALYTICS INSTANCE
        FirebaseAnalytics.getInstance(this);

        // GET THE DEFAULT SHARED PREFERENCES
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // FIRST START - DISPLAY THE INTRODUCTION ACTIVITY
        showIntroOnFirstStart();

        // SET THE THEME
        if (!preferences.getBoolean("theme", false))
            setTheme(R.style.DarkAppTheme_NoActionBar);
        else
            setTheme(R.style.LightAppTheme_NoActionBar);

        // INITIALIZE THE ACTIVITY
        super.onCreate(savedInstanceState);
        // The theme chosen above takes effect because it is set before super.onCreate and this
        // inflation; with theme false or unset, the dark theme is used.
        setContentView(R.layout.activity_main);

        // SHOW THE AD BANNER
        if (adManager != null) {
            // The main_content view passed to the banner exists only after setContentView.
            adManager.loadBanner(this.findViewById(R.id.main_content));
        }

        // CHANGE THE NAVIGATION BAR COLOR IF SDK >= LOLLIPOP
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }

        // INITIALIZE THE FRAGMENTS ADAPTER
        SectionsPagerAdapter pageAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // SET UP THE PAGE VIEWER ATTRIBUTES
        ViewPager pager = findViewById(R.id.container);
        // A limit of 3 keeps all three pages alive, so PreferenceFragment can find the wallpaper
        // page by its pager tag.
        pager.setOffscreenPageLimit(3);
        pager.setAdapter(pageAdapter);

        // SET THE TABS LAYOUT AS MIRRORS OF THE PAGER VIEWER
        TabLayout tabs = findViewById(R.id.tabs);
        tabs.setupWithViewPager(pager);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adManager != null) {
            // bannerView is checked because the activity may be paused or resumed while it is
            // still null.
            if (adManager.bannerView != null) {
                adManager.bannerView.pause();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adManager != null) {
            if (adManager.bannerView != null) {
                adManager.bannerView.resume();
            }
        }
    }

    /**
     * This function allows the use of the AppIntro class,
     * to be precise, allows to display the intro
     * only on the first start
     */
    private void showIntroOnFirstStart() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread alongside the rest of onCreate. The flag defaults to
                // true, so a fresh install shows the intro, and it is written false only after the
                // intro is started, making this a one-time launch.
                boolean first = preferences.getBoolean("firstStart", true);
                if (first) {
                    Intent intent = new Intent(MainActivity.this, MyAppIntro.class);
                    startActivity(intent);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("firstStart", false);
                    editor.apply();
                }
            }
        });
        t.start();
    }
}
