/*
 * Opens the Settings tab of MainActivity and drives its preferences by clicks, then checks the
 * effects on the alarm service, the stored preferences, the wallpaper list and the activity
 * itself. openSettings selects tab 1 and finds the fragment by the tag that FragmentPagerAdapter
 * gives position 1 of the container, so the lookup depends on that naming. The shadow alarm
 * manager keeps the alarms set through it, which lets tests count scheduled runs and read the
 * intent each one fires.
 */
package ralrevo.dailywallpaperfrombing.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.SwitchPreference;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import bing.ImageArchive;
import ralrevo.dailywallpaperfrombing.R;
import ralrevo.dailywallpaperfrombing.TestSupport;
import ralrevo.dailywallpaperfrombing.utils.JobService;

@RunWith(RobolectricTestRunner.class)
public class PreferenceFragmentTest {

    private ImageArchive archive;
    private ActivityController<MainActivity> controller;
    private PreferenceFragment settings;

    @Before
    public void openSettings() throws Exception {
        archive = TestSupport.serve("en-WW", 14);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        ((TabLayout) controller.get().findViewById(R.id.tabs)).getTabAt(1).select();
        // Lets the tab switch and the fragment attach finish before the fragment is looked up.
        ShadowLooper.idleMainLooper();
        settings = (PreferenceFragment) controller.get().getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.container + ":1");
    }

    @After
    public void stopArchive() {
        archive.stop();
    }

    private static List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        AlarmManager alarmManager = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        return shadowOf(alarmManager).getScheduledAlarms();
    }

    private void click(String key) {
        settings.findPreference(key).performClick();
        // Idles the main looper so the work posted by the click has run before any assertion.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void dailyWallpaperSchedulesAndCancelsTheDailyTask() {
        // The first click turns the switch on and schedules one alarm whose pending intent targets
        // JobService; the second click turns it off and cancels that alarm.
        click("dailyWallpaper");
        assertEquals(1, alarms().size());
        assertEquals(JobService.class.getName(),
                shadowOf(alarms().get(0).operation).getSavedIntent().getComponent().getClassName());
        click("dailyWallpaper");
        assertEquals(0, alarms().size());
    }

    @Test
    public void hoursDailyDialogStoresTheTimeShowsItAndReschedules() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(settings.getContext());
        click("dailyWallpaper");
        // updated today: the next run is tomorrow at the new time
        prefs.edit().putString("lastUpdateWallpaper", new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date())).commit();
        // Opens the time dialog, which the fragment manager holds under the tag
        // PreferenceFragment.
        click("hoursDaily");
        AlertDialog dialog = (AlertDialog) ((DialogFragment) settings.getFragmentManager()
                .findFragmentByTag("PreferenceFragment")).getDialog();
        // The time picker is the first child of the dialog's custom view container.
        TimePicker picker = (TimePicker) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        picker.setHour(7);
        picker.setMinute(30);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Stored in 24-hour HH:mm form, while the summary shows the 12-hour form with AM.
        assertEquals("07:30", prefs.getString("hoursDaily", null));
        assertTrue(settings.findPreference("hoursDaily").getSummary().toString().endsWith(" 07:30 AM)"));
        assertEquals(1, alarms().size());
        // Expected delay is tomorrow at 07:30 minus now, because the wallpaper was marked as
        // updated today; at 10:00 that gives 21.5 hours. Seconds are left as in now, and the
        // two-minute tolerance covers that and the time the test takes.
        Calendar next = Calendar.getInstance();
        long now = next.getTimeInMillis();
        next.set(Calendar.HOUR_OF_DAY, 7);
        next.set(Calendar.MINUTE, 30);
        next.add(Calendar.DATE, 1);
        // triggerAtTime is compared with elapsedRealtime, so the alarm is read as relative to boot
        // time.
        long delay = alarms().get(0).triggerAtTime - SystemClock.elapsedRealtime();
        assertEquals(next.getTimeInMillis() - now, delay, 120000);
    }

    @Test
    public void homeAndLockSwitchesKeepOneScreenOn() {
        SwitchPreference home = settings.findPreference("dailyHomescreen");
        SwitchPreference lock = settings.findPreference("dailyLockscreen");
        // Turning home off switches lock on, and turning lock off switches home back on, so one
        // screen always stays selected.
        click("dailyHomescreen");
        assertEquals(false, home.isChecked());
        assertEquals(true, lock.isChecked());
        click("dailyLockscreen");
        assertEquals(false, lock.isChecked());
        assertEquals(true, home.isChecked());
    }

    @Test
    public void todayReloadsOneWallpaperAndThemeRecreatesTheScreen() throws Exception {
        RecyclerView list = controller.get().findViewById(R.id.recyclerView);
        // Waits for the full list of 14 before reloading.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 14);
        // today reloads the list with a single wallpaper.
        click("today");
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);

        MainActivity before = controller.get();
        click("theme");
        // The theme click recreates the activity, so the controller then holds a new instance.
        assertNotSame(before, controller.get());
    }
}
