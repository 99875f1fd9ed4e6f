/*
 * Robolectric tests for the daily wallpaper job: JobService started from the alarm TaskManager
 * schedules, and WallpaperSetter called directly. Images come from a local ImageArchive,
 * wallpapers are recorded per screen by the TestSupport shadow, and setUp aligns the two clocks.
 * runScheduledTask takes the next alarm's saved intent, starts the service with it, waits until
 * the service stops itself and destroys it, so an alarm must be scheduled before each call.
 */
package ralrevo.dailywallpaperfrombing.utils;

import static android.app.WallpaperManager.FLAG_LOCK;
import static android.app.WallpaperManager.FLAG_SYSTEM;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ralrevo.dailywallpaperfrombing.TestSupport.Wallpapers.SET;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import bing.ImageArchive;
import ralrevo.dailywallpaperfrombing.R;
import ralrevo.dailywallpaperfrombing.TestSupport;
import ralrevo.dailywallpaperfrombing.models.DownloadResult;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = TestSupport.Wallpapers.class)
public class JobServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private ImageArchive archive;

    @Before
    public void setUp() {
        // SET is static: clear what earlier tests recorded.
        SET.clear();
        TestSupport.network(true);
        // The app reads both wall time (Calendar) and Android's clock: make them agree, as on a device.
        SystemClock.setCurrentTimeMillis(Calendar.getInstance().getTimeInMillis());
    }

    @After
    public void stopArchive() {
        if (archive != null) archive.stop();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Title of the notification posted under this id; fails if none is posted.
     */
    private String title(int id) {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(id).extras.getString(Notification.EXTRA_TITLE);
    }

    private void runScheduledTask() throws Exception {
        // getNextScheduledAlarm also removes the alarm, so each call consumes the alarm it runs
        // and the service's reschedule is the next one found.
        Intent intent = shadowOf(alarms().getNextScheduledAlarm().operation).getSavedIntent();
        ServiceController<JobService> service =
                Robolectric.buildService(JobService.class, intent).create().startCommand(0, 1);
        // Polls with the main looper running, up to 20 s, while the service works on its own
        // threads.
        TestSupport.waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
    }

    @Test
    public void dailyRunSetsHomeWallpaperNotifiesSavesAndSchedulesTomorrow() throws Exception {
        // Home screen only, with notification and download on, and the write permission granted so
        // a download request is made.
        archive = TestSupport.serve("en-WW", 1);
        prefs.edit().putBoolean("dailyHomescreen", true).putBoolean("dailyNotification", true)
                .putBoolean("dailyDownload", true).putString("hoursDaily", "07:30").apply();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TaskManager.scheduleWallpaperTask(app, "07:30", 0);
        runScheduledTask();

        // Only the home screen is set, and notification 4 names the served image, en-WW 0.
        assertTrue(SET.get(FLAG_SYSTEM) != null && !SET.containsKey(FLAG_LOCK));
        assertEquals(app.getString(R.string.successSetAsWallpaperN), title(4));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(nm).getNotification(4).extras.getCharSequence(Notification.EXTRA_TEXT)
                .toString().contains("en-WW 0"));
        Calendar now = Calendar.getInstance();
        assertEquals(new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(now.getTime()),
                prefs.getString("lastUpdateWallpaper", null));
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // Exactly one download request.
        assertEquals(1, shadowOf(downloads).getRequestCount());

        // The next run is tomorrow at 07:30:00, within 60 s; at 22:00 that is 9 h 30 min away.
        Calendar next = (Calendar) now.clone();
        next.add(Calendar.DATE, 1);
        next.set(Calendar.HOUR_OF_DAY, 7);
        next.set(Calendar.MINUTE, 30);
        next.set(Calendar.SECOND, 0);
        long delay = alarms().getNextScheduledAlarm().triggerAtTime - SystemClock.elapsedRealtime();
        assertEquals(next.getTimeInMillis() - now.getTimeInMillis(), delay, 60000);
    }

    @Test
    public void failedRunsNotifyAndAreTriedAgainUntilTheWallpaperIsSet() throws Exception {
        prefs.edit().putBoolean("dailyHomescreen", true).apply();
        archive = TestSupport.serve("en-WW", 1);
        TestSupport.network(false);
        TaskManager.scheduleWallpaperTask(app, "10:00", 0);
        runScheduledTask();
        assertEquals(app.getString(R.string.errorSetWallpaperDaily), title(1));
        assertTrue(SET.isEmpty());
        // The failure reschedules 30000 ms ahead; peekNextScheduledAlarm leaves that alarm in
        // place for the next runScheduledTask.
        assertEquals(30000, alarms().peekNextScheduledAlarm().triggerAtTime - SystemClock.elapsedRealtime());

        // Network back but archive down: the second failure posts notification 3 and waits 60000
        // ms, twice the first delay.
        archive.stop();
        TestSupport.network(true);
        runScheduledTask();
        assertEquals(app.getString(R.string.errorSetWallpaperDaily), title(3));
        assertTrue(SET.isEmpty());
        assertEquals(60000, alarms().peekNextScheduledAlarm().triggerAtTime - SystemClock.elapsedRealtime());

        // Once images are served, the third run sets the home wallpaper.
        archive = TestSupport.serve("en-WW", 1);
        runScheduledTask();
        assertTrue(SET.get(FLAG_SYSTEM) != null);
    }

    @Test
    public void setterAppliesToChosenScreensAndReportsBadInput() throws Exception {
        String json = "{\"images\":[{\"startdate\":\"20200120\",\"urlbase\":\"/th?id=A\","
                + "\"copyright\":\"Lake (© Owner)\"}]}";
        // Each pair is home, lock: home only, lock only, both.
        boolean[][] screens = {{true, false}, {false, true}, {true, true}};
        for (boolean[] s : screens) {
            SET.clear();
            prefs.edit().putBoolean("dailyHomescreen", s[0]).putBoolean("dailyLockscreen", s[1]).apply();
            WallpaperSetter setter = new WallpaperSetter(prefs, app);
            assertTrue(setter.handleResponse(json));
            File file = File.createTempFile("wall", ".jpg");
            Files.write(file.toPath(), TestSupport.jpeg(0x3366cc));
            DownloadResult downloaded = new DownloadResult();
            // The JPEG goes in as a download result under key a; onResult applies it only to the
            // screens the two flags select.
            downloaded.files.put("a", file);
            assertTrue(setter.onResult(downloaded));
            assertEquals(s[0], SET.get(FLAG_SYSTEM) != null);
            assertEquals(s[1], SET.get(FLAG_LOCK) != null);
        }

        // A result holding only an error makes onResult return false and post notification 6; a
        // null body or an HTML page makes handleResponse return false with notification 3.
        WallpaperSetter setter = new WallpaperSetter(prefs, app);
        DownloadResult failed = new DownloadResult();
        failed.errors.put("a", new IOException());
        assertFalse(setter.onResult(failed));
        assertEquals(app.getString(R.string.errorSetWallpaperDaily), title(6));
        assertFalse(setter.handleResponse(null));
        assertFalse(setter.handleResponse("<html>"));
        assertEquals(app.getString(R.string.errorSetWallpaperDaily), title(3));
    }
}
