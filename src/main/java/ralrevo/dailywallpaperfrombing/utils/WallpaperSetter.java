/*
 * Applies the day's wallpaper in two callbacks. handleResponse receives the archive JSON, parses
 * it for the "location" market and keeps the first image as todayWallpaper with the preferred
 * resolution. onResult later receives the downloaded file, optionally blurs and darkens it, sets
 * it as home and/or lock screen wallpaper, deletes the file and records today's date under
 * "lastUpdateWallpaper". Each failure posts a notification on the one shared builder: id 1 for no
 * network, 3 for an unusable response, 5 for an unreadable image and 6 for download errors;
 * success uses id 4.
 */
package ralrevo.dailywallpaperfrombing.utils;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.renderscript.RenderScript;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import ralrevo.dailywallpaperfrombing.R;
import ralrevo.dailywallpaperfrombing.callbacks.DownloadListener;
import ralrevo.dailywallpaperfrombing.callbacks.ResponseHandler;
import ralrevo.dailywallpaperfrombing.models.DownloadResult;
import ralrevo.dailywallpaperfrombing.models.WallpaperImage;

/**
 * Sets the daily wallpaper once it has been fetched and downloaded.
 */
public class WallpaperSetter implements ResponseHandler, DownloadListener
{
    private Context context;
    private SharedPreferences preferences;
    /**
     * Created lazily on the first successful download, from the application context.
     */
    private WallpaperManager wallpaperManager;

    // Wallpaper retrieved via ResponseHandler to download
    private List<WallpaperImage> wallpapers = new ArrayList<>();
    /**
     * Set by handleResponse and read by onResult for the success message, so a response must be
     * handled before the download result arrives.
     */
    private WallpaperImage todayWallpaper;

    // For logging and display
    private String tag = "SetTodayWallpaperService";
    /**
     * One builder serves every notification here; each post overwrites its title and text.
     */
    private NotificationCompat.Builder notificationBuilder;

    public WallpaperSetter(SharedPreferences preferences, Context context)
    {
        this.preferences = preferences;
        this.context = context;
        // Creating the builder here also registers the notification channel on API 26 and later,
        // before any error can be posted.
        this.notificationBuilder = NotificationHelper.createNotificationBuilder(context);
    }

    /**
     * Package-private check; when offline it posts id 1 with a retry hint and returns false.
     */
    boolean checkNetwork()
    {
        //Check if network is available
        if (!NetworkUtils.isNetworkAvailable(context))
        {
            NotificationHelper.showNotification(context,
                    notificationBuilder,
                    1,
                    context.getString(R.string.errorSetWallpaperDaily),
                    context.getString(R.string.noNetwork) + " " + context.getString(R.string.retryN));
            return false;
        }
        return true;
    }

    /**
     * Return the today wallpaper and null if not yet defined.
     */
    public WallpaperImage getTodayWallpaper()
    {
        return todayWallpaper;
    }

    /**
     * Parse the response and keep the today picture.
     * <p>
     * The handler callback is automatically fired.
     */
    @Override
    public boolean handleResponse(String response)
    {
        if (response != null)
        {
            // The current list is passed in and the return value replaces it; null signals that
            // the response could not be parsed. The market defaults to "en-WW".
            wallpapers = WallpaperHelper.parseWallpapers(wallpapers, response,
                    preferences.getString("location", "en-WW"));

            if (wallpapers == null)
            {
                NotificationHelper.showNotification(context,
                        notificationBuilder,
                        3,
                        context.getString(R.string.errorSetWallpaperDaily),
                        context.getString(R.string.failedSetAsWallpaper) + " " + context.getString(R.string.retryN));
                return false;
            }

            // The first parsed entry is taken as today's image.
            todayWallpaper = wallpapers.get(0);
            todayWallpaper.setResolution(preferences.getString("orientationSetAsWallpaper", "1920x1080"));

        }
        else
        {
            // A null response is what BingImageFetcher passes on after a network error or a
            // non-200 status.
            NotificationHelper.showNotification(context,
                    notificationBuilder,
                    3,
                    context.getString(R.string.errorSetWallpaperDaily),
                    context.getString(R.string.failedSetAsWallpaper) + " " + context.getString(R.string.retryN));
            return false;
        }
        return true;
    }

    /**
     * Handle the today picture if downloaded.
     * <p>
     * The handler callback is automatically fired.
     */
    @Override
    public boolean onResult(DownloadResult result)
    {
        // Download was successful if the errors queue is empty.
        if (result.errors.size() == 0)
        {
            File file;
            InputStream ins;
            Bitmap bitmap = null;
            RenderScript rs;


            if (wallpaperManager == null)
            {
                wallpaperManager = WallpaperManager.getInstance(context.getApplicationContext());
            }

            // Only the first file in the result map is used.
            file = result.files.entrySet().iterator().next().getValue();
            try
            {
                // Any positive blur or darken setting takes the bitmap path; with both at 0 the
                // file is streamed unchanged to WallpaperManager.
                if (preferences.getInt("darkenWallpaper", 0) > 0
                        || preferences.getInt("blurWallpaper", 0) > 0)
                {
                    //Blurring
                    if (preferences.getInt("blurWallpaper", 0) > 0)
                    {
                        // A RenderScript context is created for each blur and destroyed right
                        // after, so none is kept between runs.
                        rs = RenderScript.create(context);
                        bitmap = WallpaperHelper.blurBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()), rs, context);
                        rs.destroy();
                    }
                    //Darken
                    if (preferences.getInt("darkenWallpaper", 0) > 0)
                    {
                        // Darkening stacks on the blur when both are set: with blur 5 and darken
                        // 3, the file is decoded once, blurred, and then the blurred bitmap is
                        // darkened.
                        if (bitmap == null)
                        {
                            bitmap = WallpaperHelper.darkenBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()), context);
                        }
                        else
                        {
                            bitmap = WallpaperHelper.darkenBitmap(bitmap, context);
                        }
                    }

                    // Null here means decoding or one of the helpers produced no bitmap.
                    if (bitmap == null)
                    {
                        //Send notification if possible
                        NotificationHelper.showNotification(context,
                                notificationBuilder,
                                5,
                                context.getString(R.string.errorSetWallpaperDaily),
                                context.getString(R.string.failedSetAsWallpaper) + " " + context.getString(R.string.retryN));

                        Log.d(tag, "Bitmap seems to be corrupted, try again.");
                        return false;
                    }
                    // ins stays null on this path, and the later branches use that to choose
                    // setBitmap over setStream.
                    ins = null;
                }
                else
                {
                    ins = new URL("file://" + file.getAbsolutePath()).openStream();
                    if (ins == null)
                    {
                        //Send notification if possible
                        NotificationHelper.showNotification(context,
                                notificationBuilder,
                                5,
                                context.getString(R.string.errorSetWallpaperDaily),
                                context.getString(R.string.failedSetAsWallpaper) + " " + context.getString(R.string.retryN));

                        Log.d(tag, "Ins seems to be corrupted, try again.");
                        return false;
                    }
                }

                // If we are on Nougat or higher, wallpaper can be set by screen
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
                {
                    // Before Nougat there is no per-screen flag, so the system wallpaper is set
                    // and the home and lock preferences are not consulted.
                    if (bitmap != null)
                        wallpaperManager.setBitmap(bitmap);
                    else
                        wallpaperManager.setStream(ins);
                }
                else
                {
                    if (bitmap != null)
                    {
                        // Both preferences default to false; with neither set, no wallpaper is
                        // changed on this path.
                        if (preferences.getBoolean("dailyHomescreen", false))
                        {
                            wallpaperManager.setBitmap(bitmap, null, true, WallpaperManager.FLAG_SYSTEM);
                        }
                        if (preferences.getBoolean("dailyLockscreen", false))
                        {
                            wallpaperManager.setBitmap(bitmap, null, true, WallpaperManager.FLAG_LOCK);
                        }
                    }
                    else
                    {
                        if (preferences.getBoolean("dailyHomescreen", false))
                        {
                            wallpaperManager.setStream(ins, null, true, WallpaperManager.FLAG_SYSTEM);
                        }
                        if (preferences.getBoolean("dailyLockscreen", false))
                        {
                            // setStream consumes its stream, so the lock screen needs a second
                            // stream on the same file, while a single bitmap can be passed to both
                            // calls.
                            InputStream insLock = new URL("file://" + file.getAbsolutePath()).openStream();
                            if (insLock != null)
                            {
                                wallpaperManager.setStream(insLock, null, true, WallpaperManager.FLAG_LOCK);
                                insLock.close();
                            }
                            else
                            {
                                Log.d(tag, "Inslock seems to be corrupted, try again.");
                            }
                        }
                    }
                }

                // Cleanup waits until every set call has run, since the home and lock branches
                // share the bitmap and stream.
                if (bitmap != null)
                    bitmap.recycle();
                if (ins != null)
                    ins.close();

                // The file is removed once applied; a failed delete is only logged and does not
                // change the result.
                if (!file.delete())
                {
                    Log.v(tag, "Cannot remove file ?");
                }

            }
            catch (IOException e)
            {
                // Any IOException from opening the file or from WallpaperManager lands here and
                // reports failure with id 5.
                Log.e(tag, "File seems to be corrupted, try again.", e);

                //Send notification if possible
                NotificationHelper.showNotification(context,
                        notificationBuilder,
                        5,
                        context.getString(R.string.errorSetWallpaperDaily),
                        context.getString(R.string.failedSetAsWallpaper) + " " + context.getString(R.string.retryN));
                return false;
            }

            // The success notification is opt-in through "dailyNotification", which defaults to
            // off.
            if (preferences.getBoolean("dailyNotification", false))
            {
                NotificationHelper.showNotification(context,
                        notificationBuilder,
                        4,
                        context.getString(R.string.successSetAsWallpaperN),
                        todayWallpaper.title + ".");
            }

            // Date
            SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy", context.getResources().getConfiguration().locale);
            Calendar c = Calendar.getInstance();
            // TaskManager.scheduleIfNeeded compares this dd/MM/yyyy date with today, so a success
            // today moves the next schedule to tomorrow instead of now.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("lastUpdateWallpaper",
                    df.format(c.getTime())).apply();

            return true;
        }
        else
        {
            // Any entry in the errors collection counts as a failed download; nothing is applied
            // and id 6 is posted.
            NotificationHelper.showNotification(context,
                    notificationBuilder,
                    6,
                    context.getString(R.string.errorSetWallpaperDaily),
                    context.getString(R.string.failedSetAsWallpaper) + " " + context.getString(R.string.retryN));
            return false;
        }
    }
}
