/*
 * Checks that AdManager's interstitial is limited by the lastNewInterstitial stamp: one 239
 * minutes old is kept unchanged, one 240 minutes (four hours) old lets an interstitial through and
 * is replaced by the current time.
 */
package ralrevo.dailywallpaperfrombing.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import ralrevo.dailywallpaperfrombing.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    @Test
    public void interstitialShowsAtMostEveryFourHours() throws Exception {
        TestSupport.network(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // 12-hour clock with an AM/PM marker, the form the stamp is stored in, as the parse below
        // shows.
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a", Locale.US);
        long now = System.currentTimeMillis();

        String recent = format.format(new Date(now - 239 * 60000));
        prefs.edit().putString("lastNewInterstitial", recent).apply();
        AdManager.getInstance().loadInterstitial(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(recent, prefs.getString("lastNewInterstitial", null));

        // Exactly four hours old: the stamp is rewritten to within a minute of now.
        prefs.edit().putString("lastNewInterstitial", format.format(new Date(now - 240 * 60000))).apply();
        AdManager.getInstance().loadInterstitial(activity);
        shadowOf(Looper.getMainLooper()).idle();
        Date shown = format.parse(prefs.getString("lastNewInterstitial", null));
        assertTrue(Math.abs(shown.getTime() - now) < 60000);
    }
}
