package ralrevo.dailywallpaperfrombing;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import ralrevo.dailywallpaperfrombing.utils.TaskManager;

/**
 * Extends AlarmReceiver but overrides onReceive, so after a boot only a task is scheduled and
 * nothing is downloaded.
 */
public class OnBootReceiver extends AlarmReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        // Set daily task if user selected option
        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(context);
        if (SP.getBoolean("dailyWallpaper", false)) {
            try {
                // Get current date and wallpaper set date
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
                // The fallback date is always before today, so a missing value counts as "not
                // applied yet".
                Date wallpaperDate = dateFormat.parse(SP.getString("lastUpdateWallpaper", "26/11/1993"));
                Date nowDate = Calendar.getInstance().getTime();
                String currentDate = dateFormat.format(nowDate);
                // Formatting and then parsing cuts the current time to midnight, so the two dates
                // compare by day alone.
                Date today = dateFormat.parse(currentDate);

                // Wallpaper last applied before today
                if (wallpaperDate.compareTo(today) < 0) {
                    // When the stored date is in the future, neither branch runs and no task is
                    // scheduled.
                    TaskManager.scheduleWallpaperTask(context, SP.getString("hoursDaily", "10:00"), 0);
                } else if (wallpaperDate.compareTo(today) == 0) {
                    // Wallpaper already applied today
                    TaskManager.scheduleWallpaperTask(context, SP.getString("hoursDaily", "10:00"), 1);
                }
            } catch (ParseException e) {
                Log.e("OnBootReceiver", e.toString());
            }
        }
    }
}
