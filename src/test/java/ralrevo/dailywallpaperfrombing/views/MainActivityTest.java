/*
 * Checks what MainActivity shows on start: the theme that the theme preference selects, three
 * named tabs, the ad banner, and the intro, which starts only while firstStart is true. The first
 * activity starts with default preferences, is dark and must start the intro. The second is built
 * after firstStart has turned false and theme has been set to true, so it must be light and start
 * nothing.
 */
package ralrevo.dailywallpaperfrombing.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import bing.ImageArchive;
import ralrevo.dailywallpaperfrombing.R;
import ralrevo.dailywallpaperfrombing.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ImageArchive archive;

    @After
    public void stopArchive() {
        archive.stop();
    }

    /**
     * resolveAttribute with true follows references, and any non-zero data means the theme is
     * light.
     */
    private static boolean light(MainActivity activity) {
        TypedValue value = new TypedValue();
        activity.getTheme().resolveAttribute(androidx.appcompat.R.attr.isLightTheme, value, true);
        return value.data != 0;
    }

    @Test
    public void startShowsDarkTabsBannerAndTheIntroOnlyOnce() throws Exception {
        archive = TestSupport.serve("en-WW", 14);
        TestSupport.network(true);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(false, light(activity));
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Wallpapers", tabs.getTabAt(0).getText().toString());
        assertEquals("Settings", tabs.getTabAt(1).getText().toString());
        assertEquals("About", tabs.getTabAt(2).getText().toString());
        View ad = activity.findViewById(R.id.adView);
        Intent[] intro = new Intent[1];
        // The banner and the intro arrive on other threads, so the condition is polled.
        // getNextStartedActivity removes the intent it returns, so intro[0] keeps the first one
        // found across polls.
        TestSupport.waitFor(() -> ad.getVisibility() == View.VISIBLE
                && (intro[0] != null || (intro[0] = app.getNextStartedActivity()) != null));
        assertEquals(MyAppIntro.class.getName(), intro[0].getComponent().getClassName());
        // The second start below must see firstStart already stored as false.
        TestSupport.waitFor(() -> !prefs.getBoolean("firstStart", true));

        // theme true selects the light theme for the next activity.
        prefs.edit().putBoolean("theme", true).commit();
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(true, light(second));
        RecyclerView list = second.findViewById(R.id.recyclerView);
        // the intro thread has long read firstStart by the time the list is loaded
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 14);
        // No activity was started, so the intro did not run a second time.
        assertNull(app.getNextStartedActivity());
    }
}
