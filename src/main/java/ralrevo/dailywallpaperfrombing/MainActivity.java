/*
 * Hosts a navigation drawer whose menu either swaps a fragment into the container (wallpapers,
 * settings, support) or starts something else: a share chooser, an email chooser, an about dialog
 * or the premium flow. On first run every preference is cleared and the intro is started for
 * result 21234. Only an OK result marks isFirstRun false, creates the BillingManager and opens the
 * drawer; later runs create billing directly in onCreate. The premium flag reaches each fragment
 * as the "premium" argument and also decides whether an interstitial is loaded. Activity results
 * are passed to the billing helper once updatePremiumStatus has fetched it.
 */
package ralrevo.dailywallpaperfrombing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.navigation.NavigationView;

import java.io.File;

import ralrevo.dailywallpaperfrombing.iab.IabHelper;
import ralrevo.dailywallpaperfrombing.utils.AdManager;
import ralrevo.dailywallpaperfrombing.views.AboutFragment;
import ralrevo.dailywallpaperfrombing.views.PreferenceFragment;
import ralrevo.dailywallpaperfrombing.views.WallpaperFragment;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Boxed flag, assigned only once billing is created: first false, then the value read in
     * updatePremiumStatus.
     */
    private Boolean isPremium;
    private BillingManager billing;
    /**
     * Null until updatePremiumStatus runs; onActivityResult, onDestroy and the premium menu item
     * all check it for null.
     */
    private IabHelper iabHelper;
    DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private final Activity activity = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Set theme
        if (PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("theme", false)) {
            // The theme is chosen before super.onCreate and setContentView so the inflated views
            // use it.
            setTheme(R.style.SecondAppTheme_NoActionBar);
        }

        super.onCreate(savedInstanceState);

        // Set main layout
        setContentView(R.layout.activity_main_drawer);

        // Get toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);

        // Set support action bar
        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        setSupportActionBar(toolbar);

        // Set drawer
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(activity, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.setDrawerListener(drawerToggle);
        // Brings the toolbar's drawer icon in line with whether the drawer is currently open.
        drawerToggle.syncState();

        // Add listener to drawer menu
        navigationView.setNavigationItemSelectedListener(this);

        // Set first item as selected
        navigationView.getMenu().getItem(0).setChecked(true);

        // If it is first run, show tutorial, else start billing
        if (PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("isFirstRun", true)) {
            // Clear preferences on first run
            SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
            // Clearing also removes isFirstRun, so its default true keeps sending later launches
            // to the intro until onActivityResult stores false.
            prefEditor.clear();
            prefEditor.apply();

            // Show tutorial activity
            startActivityForResult(new Intent(this, CustomAppIntro.class), 21234);
        } else {
            // Start IAB billing
            billing = new BillingManager(activity);
            billing.setup();
            // Stays false until updatePremiumStatus reads the real status from billing.
            isPremium = false;
        }
    }

    /**
     * Expects billing to be set already; copies its helper and premium flag, retitles the premium
     * menu entry for premium users, then shows the wallpapers.
     */
    protected void updatePremiumStatus() {
        // Get variables from our IAB Helper
        iabHelper = billing.getHelper();
        isPremium = billing.isPremium();

        if (isPremium) {
            // Indexes the menu by position: the fourth top-level item's submenu, fourth entry;
            // reordering the drawer menu changes which entry is retitled.
            navigationView.getMenu().getItem(3).getSubMenu().getItem(3).setTitle(activity.getString(R.string.premiumUser));
        }

        // Show wallpapers view
        showWallpapers();

        // Show premium status
        Log.d("MainActivity", "User is " + (isPremium ? "PREMIUM" : "NOT PREMIUM"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // If end of tutorial, start billing
        if (requestCode == 21234) {
            // CustomAppIntro returns RESULT_OK only from its done button and ignores back, so this
            // branch is the normal way past the first run.
            if (resultCode == Activity.RESULT_OK) {
                // Remember tutorial has already been viewed
                PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("isFirstRun", false).apply();

                // Start IAB billing
                billing = new BillingManager(activity);
                billing.setup();
                isPremium = false;

                // Wait until finished transition
                drawerLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Opened one second after the result so the intro's closing transition has
                        // finished first.
                        drawerLayout.openDrawer(GravityCompat.START);
                    }
                }, 1000);
            }
        }
        if (requestCode == 20000) {
            if (resultCode == Activity.RESULT_OK) {
                Toast.makeText(activity, getString(R.string.successSetAsWallpaper), Toast.LENGTH_SHORT).show();
            }
            // The temporary wallpaper file for request 20000 is deleted whether or not the result
            // was OK.
            new File(Environment.getExternalStorageDirectory() + "/Bing Daily Wallpaper/dailywallpapersfrombing_tmp_wallpaper.jpg").delete();
        }
        // Results reach the billing helper only once it exists; handleActivityResult returns true
        // when it consumed the result, and when it does not, the result goes to super.
        if (iabHelper != null) {
            if (!iabHelper.handleActivityResult(requestCode, resultCode, data)) {
                // Not handled by the IAB helper, so pass it on
                super.onActivityResult(requestCode, resultCode, data);
            } else {
                Log.d("MainActivity", "onActivityResult handled by IABUtil.");
            }
        }
    }

    @Override
    public void onDestroy() {
        if (iabHelper != null){
            iabHelper.dispose();
            // Clears the BillingManager's reference too, so the disposed helper is not reached
            // through it.
            billing.setHelper(null);
        }
        super.onDestroy();
    }

    /**
     * Puts a fresh WallpaperFragment, with the premium flag as argument, into the container under
     * tag "MainActivity", the tag onBackPressed looks up.
     */
    public void showWallpapers() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("premium", isPremium);
        WallpaperFragment mFragment = new WallpaperFragment();
        mFragment.setArguments(bundle);

        if (!isFinishing()) {
            // commitAllowingStateLoss lets the swap run even after the activity state was saved,
            // and this transaction is added to the back stack, unlike the menu path.
            getSupportFragmentManager().beginTransaction().replace(R.id.container, mFragment, "MainActivity").addToBackStack(null).commitAllowingStateLoss();
            setTitle(getString(R.string.wallpapers));
        }
    }

    /**
     * Back first closes an open drawer, then leaves the app from the wallpapers screen, and from
     * any other screen returns to wallpapers and re-checks the first menu item.
     */
    @Override
    public void onBackPressed() {
        // Close navigation drawer if it is open
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        // Or leave if wallpapers are shown
        else if (getSupportFragmentManager().findFragmentByTag("MainActivity") instanceof WallpaperFragment) {
            finish();
        }
        // Else, open wallpapers
        else {
            navigationView.getMenu().getItem(0).setChecked(true);

            showWallpapers();
        }
    }

    /**
     * Only the wallpapers, settings and support items produce a fragment; the other items start an
     * activity or dialog and leave fragment null, so no transaction runs. The drawer is closed in
     * every case, and true marks the item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // Handle navigation view item clicks here.
        int id = menuItem.getItemId();

        // Create a new fragment and specify the fragment to show based on nav item clicked
        Fragment fragment = null;
        FragmentManager fragmentManager = getSupportFragmentManager();

        if (id == R.id.nav_wallpapers) {
            fragment = new WallpaperFragment();
            // Non-premium users get an interstitial loaded each time they open wallpapers from the
            // menu.
            if (!isPremium) {
                AdManager.getInstance().loadInterstitial(activity);
            }
        } else if (id == R.id.nav_settings) {
            fragment = new PreferenceFragment();
        } else if (id == R.id.nav_support) {
            fragment = new AboutFragment();
        } else if (id == R.id.nav_share) {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            String shareBody = getString(R.string.shareBody);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(sendIntent, getString(R.string.shareOn)));
        } else if (id == R.id.nav_contact) {
            Intent i = new Intent(Intent.ACTION_SEND);
            // The mail body ends with the device brand, model and Android release, so the sender's
            // setup comes with the message.
            String message = "Hi !\n\nYour message.\n\nSent from : " + Build.BRAND + " " + Build.MODEL +
                    " - Android " + Build.VERSION.RELEASE + " - " + getString(R.string.app_name) + " 1.2.2";
            i.setType("text/html");
            i.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.email)});
            i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.emailSubject));
            i.putExtra(Intent.EXTRA_TEXT, message);
            startActivity(Intent.createChooser(i, getString(R.string.sendEmail)));
        } else if (id == R.id.nav_about) {
            // Display a dialog containing app info
            AlertDialog.Builder aboutDialog = new AlertDialog.Builder(activity);
            aboutDialog.setMessage(getString(R.string.app_name) + " 1.2.2\n\n" +
                    getString(R.string.aboutText) + "\n\n" +
                    getString(R.string.thanksTranslators) + "\n\n" +
                    "- " + getString(R.string.translatorItalian) + "\n" +
                    "- " + getString(R.string.translatorSpanish) + "\n" +
                    "- " + getString(R.string.translatorGerman) + "\n" +
                    "- " + getString(R.string.translatorChinese) + "\n" +
                    "- " + getString(R.string.translatorPolish) + "\n" +
                    "- " + getString(R.string.translatorDanish));
            // The button only dismisses the dialog; its listener does nothing.
            aboutDialog.setNeutralButton(getString(R.string.understood), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            });
            aboutDialog.create();
            aboutDialog.show();
        } else if (id == R.id.nav_premium) {
            // Without a helper a message is shown instead; premium users see the premium intro,
            // and everyone else starts the purchase.
            if (iabHelper == null) {
                billing.showMessage(getString(R.string.IABmissing));
            } else if (isPremium) {
                startActivity(new Intent(this, PremiumIntro.class));
            } else {
                billing.purchasePremium();
            }
        }

        if (fragment != null && !isFinishing()) {
            setTitle(menuItem.getTitle());

            Bundle bundle = new Bundle();
            bundle.putBoolean("premium", isPremium);
            fragment.setArguments(bundle);
            // Plain commit without a back stack entry, unlike showWallpapers; the shared tag lets
            // onBackPressed tell which fragment is shown.
            fragmentManager.beginTransaction().replace(R.id.container, fragment, "MainActivity").commit();
        }

        // Close drawer
        drawerLayout.closeDrawer(GravityCompat.START);

        return true;
    }
}
