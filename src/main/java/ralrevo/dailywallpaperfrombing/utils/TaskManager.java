package ralrevo.dailywallpaperfrombing.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.OneoffTask;
import com.google.android.gms.gcm.Task;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Schedule in this utility class refer to Gcm Task Manager.
 */
public class TaskManager
{
    /**
     * Schedule a OneoffTask now if the wallpaper is outdated, or tomorrow if it was updated today.
     *
     * @param ctx         the context
     * @param preferences the shared preferences
     * @return true if both dates could be read, false otherwise
     */
    public static boolean scheduleIfNeeded(Context ctx, SharedPreferences preferences)
    {
        Date lastDate;
        Date currentDate;

        try
        {
            SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy", ctx.getResources().getConfiguration().locale);
            lastDate = df.parse(preferences.getString("lastUpdateWallpaper", "26/11/1993"));

            currentDate = Calendar.getInstance().getTime();
            String formattedDate = df.format(currentDate);
            // Formatting and reparsing drops the time of day, so the comparison is by calendar day
            // only.
            currentDate = df.parse(formattedDate);

            if (lastDate != null && currentDate != null)
            {
                // A stored date other than today, earlier or later after a clock change, means
                // today's wallpaper is still missing, so the task runs at once.
                if (lastDate.compareTo(currentDate) != 0)
                {
                    //Schedule now
                    scheduleWallpaperTask(ctx, preferences.getString("hoursDaily", "10:00"), 0);
                }
                else
                {
                    //Schedule for tomorrow at the configured hour
                    scheduleWallpaperTask(ctx, preferences.getString("hoursDaily", "10:00"), 1);
                }
            }
            else
            {
                return false;
            }

            return true;
        }
        catch (ParseException e)
        {
            Log.e("TaskManager", e.toString());
        }
        return false;
    }

    /**
     * Cancel all scheduled task.
     * <p>
     * This function just remove service and won't stop it current execution
     *
     * @param ctx the context
     */
    public static void cancelAll(Context ctx)
    {
        GcmNetworkManager.getInstance(ctx).cancelAllTasks(JobService.class);
        Log.d("TaskManager", "All tasks have been canceled.");
    }

    /**
     * Schedule a OneoffTask for the wallpaper setting service.
     * Mostly used by TaskManager.scheduleIfNeeded().
     *
     * @param ctx          the context
     * @param hour         the hour for scheduling (parsed by TimePreference)
     * @param offsetInDays current task is scheduled at offset + hour, not current time's hour
     */
    public static void scheduleWallpaperTask(Context ctx, String hour, int offsetInDays)
    {
        Calendar c = Calendar.getInstance();

        // For offset 0 the window is 0 to 1 second from now; any offset other than 1 behaves the
        // same way.
        long scheduleTimeLate = 1;
        long scheduleTime = 0;

        if (offsetInDays == 1)
        {
            long currentTime = c.getTimeInMillis();

            // The target is built from the current time and the minutes are set before the hour,
            // then one day is added, so "10:00" always means the next day.
            c.setTimeInMillis(System.currentTimeMillis());
            c.set(Calendar.MILLISECOND, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MINUTE, TimePreference.parseMinute(hour));
            c.set(Calendar.HOUR_OF_DAY, TimePreference.parseHour(hour));
            c.add(Calendar.DATE, offsetInDays);    //Tomorrow

            long futureTime = c.getTimeInMillis();

            // Offsets in seconds ...
            scheduleTime = TimeUnit.MILLISECONDS.toSeconds(futureTime - currentTime);
            scheduleTimeLate = scheduleTime + 1;
        }

        GcmNetworkManager taskManager = GcmNetworkManager.getInstance(ctx);

        // Build our task with parameters
        OneoffTask.Builder task =
                new OneoffTask.Builder();

        task.setService(JobService.class);
        task.setExecutionWindow(scheduleTime, scheduleTimeLate);
        task.setTag("TaskManager");

        task.setUpdateCurrent(true);

        // Set required network condition
        task.setRequiredNetwork(Task.NETWORK_STATE_CONNECTED);

        // Submit task to the Scheduler
        taskManager.schedule(task.build());

        // For offset 0 the logged time is the present moment, since c was never moved.
        Log.d("TaskManager", "OneoffTask has been scheduled properly to :" +
                c.getTime().toString() + " between " + scheduleTime + " seconds and " + scheduleTimeLate + " seconds");
    }
}
