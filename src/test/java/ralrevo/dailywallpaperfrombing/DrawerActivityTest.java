/*
 * Robolectric tests that build MainActivity and use it as a user would: the first-run intro, the
 * drawer's items, the back key and the premium item. Each test starts with no connected network,
 * and the owned item faked through IabHelper is reset after it. The helpers run the main looper,
 * find the fragment in R.id.container and read the drawer's menu.
 */
package ralrevo.dailywallpaperfrombing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import ralrevo.dailywallpaperfrombing.iab.IabHelper;
import ralrevo.dailywallpaperfrombing.views.AboutFragment;
import ralrevo.dailywallpaperfrombing.views.PreferenceFragment;
import ralrevo.dailywallpaperfrombing.views.WallpaperFragment;

@RunWith(RobolectricTestRunner.class)
public class DrawerActivityTest {

    /**
     * The app's default preferences, the store whose isFirstRun and location keys these tests set
     * and check.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void setUp() {
        TestSupport.network(false);
    }

    /**
     * Clears the owned item that the paid-premium test sets, so no later test starts with premium
     * owned.
     */
    @After
    public void notOwned() {
        IabHelper.setOwnedForTest(null);
    }

    /**
     * Posted work, such as fragment transactions and the premium toast, only lands once the main
     * looper runs its queue, so call this before asserting on it.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * isFirstRun is stored false before the activity is built, so it opens its screens without the
     * intro seen in the first test.
     */
    private MainActivity startAfterIntro() {
        prefs.edit().putBoolean("isFirstRun", false).apply();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    private static Menu menu(MainActivity activity) {
        return ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
    }

    @Test
    public void firstRunClearsSettingsRunsIntroThenShowsWallpapers() {
        // A stored setting whose removal shows that the first run clears settings.
        prefs.edit().putString("location", "fr-FR").apply();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(prefs.contains("location"));
        ShadowActivity.IntentForResult intro = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(21234, intro.requestCode);
        assertEquals(CustomAppIntro.class.getName(), intro.intent.getComponent().getClassName());

        CustomAppIntro introActivity = Robolectric.buildActivity(CustomAppIntro.class, intro.intent).setup().get();
        // Back does not leave the intro; only Done finishes it, with RESULT_OK.
        introActivity.onBackPressed();
        assertFalse(introActivity.isFinishing());
        introActivity.onDonePressed();
        assertTrue(introActivity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(introActivity).getResultCode());

        // Robolectric does not return the intro's result by itself, so it is delivered here; after
        // that the flag is false and the wallpapers are shown.
        shadowOf(activity).receiveResult(intro.intent, Activity.RESULT_OK, new Intent());
        idle();
        assertFalse(prefs.getBoolean("isFirstRun", true));
        assertTrue(shown(activity) instanceof WallpaperFragment);
    }

    @Test
    public void drawerItemsOpenTheirScreensAndBackReturnsToWallpapers() {
        MainActivity activity = startAfterIntro();
        Menu menu = menu(activity);
        menu.performIdentifierAction(R.id.nav_support, 0);
        idle();
        assertTrue(shown(activity) instanceof AboutFragment);
        menu.performIdentifierAction(R.id.nav_settings, 0);
        idle();
        assertTrue(shown(activity) instanceof PreferenceFragment);

        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        activity.onBackPressed();
        // 40 frames of 20 ms give the drawer 800 ms of looper time, and computeScroll is called by
        // hand because nothing draws views here.
        for (int frame = 0; frame < 40; frame++) { // the frames that draw the closing drawer
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
        // The first back only closes the drawer and the settings screen stays; the second back
        // returns to the wallpapers.
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertTrue(shown(activity) instanceof PreferenceFragment);
        activity.onBackPressed();
        idle();
        assertTrue(shown(activity) instanceof WallpaperFragment);

        menu.performIdentifierAction(R.id.nav_share, 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        menu.performIdentifierAction(R.id.nav_about, 0);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // With nothing owned and no billing, the premium item only shows a toast: nothing starts
        // and its title stays the plain premium text.
        menu.performIdentifierAction(R.id.nav_premium, 0);
        idle();
        assertEquals("Billing is not available.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(app.getString(R.string.premium), menu.findItem(R.id.nav_premium).getTitle().toString());

        assertTrue(shown(activity) instanceof WallpaperFragment);
        // Back on the wallpapers screen finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void paidPremiumRetitlesItemAndOpensPremiumIntro() {
        // Set before the activity is built, so the item is owned from the start: its title reads
        // premiumUser and a tap opens PremiumIntro rather than a purchase.
        IabHelper.setOwnedForTest("premium");
        MainActivity activity = startAfterIntro();
        Menu menu = menu(activity);
        assertEquals(app.getString(R.string.premiumUser), menu.findItem(R.id.nav_premium).getTitle().toString());
        menu.performIdentifierAction(R.id.nav_premium, 0);
        assertEquals(PremiumIntro.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
