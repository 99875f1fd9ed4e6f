/*
 * Robolectric tests for the broadcast side of the daily wallpaper: boot receivers deciding whether
 * the wallpaper task runs now, tomorrow at the daily hour or not at all, and AlarmReceiver's
 * failure notification with its dismiss and retry actions. Each test starts with a connected
 * network, no recorded wallpapers and a daily hour of 6:15. Images come from a local ImageArchive
 * that redirectBing points the app at, stopped after each test, and schedules are read from the
 * shadow AlarmManager.
 */
package ralrevo.dailywallpaperfrombing;

import static android.app.WallpaperManager.FLAG_SYSTEM;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ralrevo.dailywallpaperfrombing.TestSupport.Wallpapers.SET;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import bing.ImageArchive;
import ralrevo.dailywallpaperfrombing.utils.MyStartServiceReceiver;
import ralrevo.dailywallpaperfrombing.utils.TaskManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = TestSupport.Wallpapers.class)
public class ReceiversTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private final Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
    private ImageArchive archive;

    @Before
    public void setUp() {
        // SET is static, so wallpapers recorded by an earlier test are cleared.
        SET.clear();
        TestSupport.network(true);
        // The app reads both wall time (Calendar) and Android's clock: make them agree, as on a device.
        SystemClock.setCurrentTimeMillis(Calendar.getInstance().getTimeInMillis());
        // The daily hour that secondsToTomorrowAtHour mirrors.
        prefs.edit().putString("hoursDaily", "6:15").apply();
    }

    @After
    public void stopArchive() {
        if (archive != null) archive.stop();
    }

    private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /** Seconds until the one scheduled task starts. */
    private long secondsToTask() {
        // Fails unless exactly one alarm is scheduled; triggerAtTime is on the elapsedRealtime
        // clock, so an alarm 5000 ms ahead gives 5.
        assertEquals(1, alarms().size());
        return (alarms().get(0).triggerAtTime - SystemClock.elapsedRealtime()) / 1000;
    }

    /**
     * Always the next day at 6:15:00, even before 6:15 today; at 20:00:00 it gives 10 h 15 min,
     * 36900 s. Milliseconds stay as in now, so they cancel out.
     */
    private long secondsToTomorrowAtHour() {
        Calendar now = Calendar.getInstance();
        Calendar next = (Calendar) now.clone();
        next.add(Calendar.DATE, 1);
        next.set(Calendar.HOUR_OF_DAY, 6);
        next.set(Calendar.MINUTE, 15);
        next.set(Calendar.SECOND, 0);
        return (next.getTimeInMillis() - now.getTimeInMillis()) / 1000;
    }

    /**
     * dd/MM/yyyy, the form lastUpdateWallpaper is stored in; offset -1 is yesterday, 0 today.
     */
    private String day(int offset) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, offset);
        return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(day.getTime());
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void bootSchedulesNowOrTomorrowOrCancels() {
        // dailyWallpaper is not yet on, so the boot broadcast cancels this 10:00 task.
        TaskManager.scheduleWallpaperTask(app, "10:00", 0);
        new MyStartServiceReceiver().onReceive(app, boot);
        assertTrue(alarms().isEmpty());

        prefs.edit().putBoolean("dailyWallpaper", true).apply();
        // An intent without the boot action schedules nothing, even with the daily wallpaper on.
        new MyStartServiceReceiver().onReceive(app, new Intent());
        assertTrue(alarms().isEmpty());
        // Both receivers must agree: last set yesterday runs the task at once, last set today
        // waits for tomorrow at 6:15, within 60 s.
        for (BroadcastReceiver receiver : new BroadcastReceiver[] {new MyStartServiceReceiver(), new OnBootReceiver()}) {
            prefs.edit().putString("lastUpdateWallpaper", day(-1)).apply();
            receiver.onReceive(app, boot);
            assertEquals(0, secondsToTask());
            prefs.edit().putString("lastUpdateWallpaper", day(0)).apply();
            receiver.onReceive(app, boot);
            assertEquals(secondsToTomorrowAtHour(), secondsToTask(), 60);
        }
    }

    @Test
    public void retryHandlerOffersRetryThenAppliesTodaysWallpaper() throws Exception {
        prefs.edit().putBoolean("dailyHomescreen", true).apply();
        archive = TestSupport.serve("en-WW", 1);
        // Stopped at once, so the fetch fails while the network still reports connected.
        archive.stop();
        // Sent as Android sends it: the broadcast is kept until the failure is shown.
        AlarmReceiver receiver = new AlarmReceiver();
        app.registerReceiver(receiver, new IntentFilter("retry"));
        app.sendBroadcast(new Intent("retry"));
        TestSupport.waitFor(() -> notifications().getNotification(2222) != null);
        // These two checks show the receiver held the broadcast with goAsync and finished its
        // pending result.
        assertTrue(shadowOf(receiver).wentAsync());
        assertTrue(shadowOf(shadowOf(receiver).getOriginalPendingResult()).getFuture().isDone());
        // Dismiss comes first and retry second; sending dismiss clears the notification.
        Notification.Action[] actions = notifications().getNotification(2222).actions;
        assertEquals(app.getString(R.string.dismiss), actions[0].title.toString());
        assertEquals(app.getString(R.string.retry), actions[1].title.toString());
        actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(notifications().getNotification(2222));

        // An explicit broadcast to AlarmReceiver fails again while the archive is down, giving a
        // fresh notification to retry from.
        app.sendBroadcast(new Intent(app, AlarmReceiver.class));
        TestSupport.waitFor(() -> notifications().getNotification(2222) != null);
        // Served again before retry, so retry clears the notification, sets the home wallpaper and
        // schedules tomorrow's 6:15 run.
        archive = TestSupport.serve("en-WW", 1);
        notifications().getNotification(2222).actions[1].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(notifications().getNotification(2222));
        TestSupport.waitFor(() -> SET.containsKey(FLAG_SYSTEM));
        assertEquals(secondsToTomorrowAtHour(), secondsToTask(), 60);
    }
}
