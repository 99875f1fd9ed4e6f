/*
 * Drives the About tab of MainActivity by clicking rows of its list and checks the intent each row
 * starts, while a local image archive serves the wallpaper list. Each click idles the main looper
 * and then takes the next started activity from the shadow application, so a row that starts
 * nothing gives null. As the assertions show, row 0 is contact, row 1 share, row 2 support, row 3
 * rate and row 4 the intro.
 */
package ralrevo.dailywallpaperfrombing.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import bing.ImageArchive;
import ralrevo.dailywallpaperfrombing.R;
import ralrevo.dailywallpaperfrombing.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class AboutFragmentTest {

    /**
     * Started before each test and stopped after it, so no server outlives its test.
     */
    private ImageArchive archive;
    private MainActivity activity;
    private ShadowApplication app;

    @Before
    public void openAbout() throws Exception {
        archive = TestSupport.serve("en-WW", 7);
        // commit writes firstStart synchronously before the activity is built, so the intro is not
        // started on launch and the first started activity seen is the one a row click started.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("firstStart", false).commit();
        app = shadowOf(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void stopArchive() {
        archive.stop();
    }

    /**
     * Row numbers are child positions, so they assume every row of the about list is laid out.
     */
    private Intent click(int row) {
        ((RecyclerView) activity.findViewById(R.id.about_recyclerView)).getChildAt(row).performClick();
        ShadowLooper.idleMainLooper();
        return app.getNextStartedActivity();
    }

    @Test
    public void aboutShowsVersionTextAndItsRowsStartTheirScreens() {
        // The expected version is hard-coded and has to match the build's version name.
        assertEquals("Version 2.1.1", ((TextView) activity.findViewById(R.id.app_version)).getText().toString());
        assertEquals(activity.getString(R.string.aboutBody, "\u2764"),
                ((TextView) activity.findViewById(R.id.about_body)).getText().toString());

        // Share wraps a SEND intent carrying the share text in a chooser.
        Intent share = click(1);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent shared = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals(activity.getString(R.string.shareBody), shared.getStringExtra(Intent.EXTRA_TEXT));

        // The rate row's first choice is the market: URI.
        assertEquals(Uri.parse("market://details?id=ralrevo.dailywallpaperfrombing"), click(3).getData());
        assertEquals(MyAppIntro.class.getName(), click(4).getComponent().getClassName());
    }

    /**
     * Registers an activity for action on uri, so the shadow package manager resolves matching
     * intents.
     */
    private void resolves(String uri, String action) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "some.app";
        info.activityInfo.name = "some.app.Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(action, Uri.parse(uri)), info);
    }

    @Test
    public void contactOnlyWhenAnAppTakesMailAndRateFallsBackToTheWeb() {
        // No app resolves mailto: yet, so the contact row starts nothing.
        assertNull(click(0));
        resolves("mailto:", Intent.ACTION_SENDTO);
        Intent contact = click(0);
        assertEquals(Intent.ACTION_CHOOSER, contact.getAction());
        Intent email = contact.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        // The chooser wraps a SENDTO intent whose first recipient is the contact address.
        assertEquals("contact@example.com", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        String web = "https://play.google.com/store/apps/details?id=ralrevo.dailywallpaperfrombing";
        resolves(web, Intent.ACTION_VIEW);
        // With checkActivities(true), starting an intent that nothing resolves throws, so the
        // market: URI fails and the row falls back to the web address, the only one registered.
        app.checkActivities(true);
        assertEquals(Uri.parse(web), click(3).getData());
    }

    @Test
    public void supportLoadsTheRewardedVideoAndThanksOrSaysItFailed() {
        click(2);
        // The click produces two toasts, and the thanks message is the last of them.
        assertEquals(activity.getString(R.string.supportMeFinish), ShadowToast.getTextOfLatestToast());
        assertEquals(2, ShadowToast.shownToastCount());
        // With the network off, loading fails and the error toast is the last one shown.
        TestSupport.network(false);
        click(2);
        assertEquals(activity.getString(R.string.supportMeError), ShadowToast.getTextOfLatestToast());
    }
}
