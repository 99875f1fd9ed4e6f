/*
 * Tests TaskManager.scheduleIfNeeded against the stored lastUpdateWallpaper date, and the
 * time-string helpers of both TimePreference classes.
 */
package ralrevo.dailywallpaperfrombing.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class TaskManagerTest {

    @Test
    public void scheduleIfNeededRunsNowForFutureDatesAndRejectsBadOnes() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        // a stored date after today, as after a clock change: the task runs now
        prefs.edit().putString("lastUpdateWallpaper",
                new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(tomorrow.getTime())).apply();
        // Returns true and schedules one alarm due within 1 s of now.
        assertTrue(TaskManager.scheduleIfNeeded(app, prefs));
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        assertEquals(SystemClock.elapsedRealtime(), shadowOf(alarms).getScheduledAlarms().get(0).triggerAtTime, 1000);
        // cancelAll removes that alarm; an unparseable date then returns false and schedules
        // nothing.
        TaskManager.cancelAll(app);
        prefs.edit().putString("lastUpdateWallpaper", "yesterday").apply();
        assertFalse(TaskManager.scheduleIfNeeded(app, prefs));
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }

    @Test
    public void timeStringsParseAndFormat() {
        // Parts need no padding: "7:5" is hour 7, minute 5.
        assertEquals(7, TimePreference.parseHour("7:5"));
        assertEquals(5, TimePreference.parseMinute("7:5"));
        // Formatting pads both parts to two digits: 9 and 5 give "09:05".
        assertEquals("09:05", TimePreference.timeToString(9, 5));
        // A part that is not a number, a missing minute and a null string each parse as 0.
        assertEquals(0, TimePreference.parseHour("x:1"));
        assertEquals(0, TimePreference.parseMinute("10"));
        assertEquals(0, TimePreference.parseHour(null));
        // The TimePreference in the app's main package parses the same way.
        assertEquals(7, ralrevo.dailywallpaperfrombing.TimePreference.parseHour("7:5"));
        assertEquals(5, ralrevo.dailywallpaperfrombing.TimePreference.parseMinute("7:5"));
    }
}
