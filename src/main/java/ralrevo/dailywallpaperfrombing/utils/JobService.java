package ralrevo.dailywallpaperfrombing.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.TaskParams;

import java.util.concurrent.ExecutionException;

import ralrevo.dailywallpaperfrombing.callbacks.DownloadListener;
import ralrevo.dailywallpaperfrombing.callbacks.ResponseHandler;
import ralrevo.dailywallpaperfrombing.models.DownloadResult;
import ralrevo.dailywallpaperfrombing.models.WallpaperImage;

/**
 * Periodic task that fetches today's wallpaper and applies it.
 **/
public class JobService extends GcmTaskService implements ResponseHandler, DownloadListener {

    /** Preferences **/
    private SharedPreferences prefs;

    /** Sets the fetched wallpaper **/
    private WallpaperSetter setter;

    /** 0 on success, 1 on failure, -1 while no result is known. **/
    private int resultCode = -1;

    /**
     * Called when scheduled tasks must be set up again; schedules only if the user enabled daily
     * wallpapers.
     */
    @Override
    public void onInitializeTasks() {
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        if (prefs.getBoolean("dailyWallpaper", false)) {
            TaskManager.scheduleIfNeeded(getApplicationContext(), prefs);
        }
    }

    /**
     * Callback called after string made a request to Bing backgrounds API.
     **/
    @Override
    public boolean handleResponse(String response) {
        // The setter is created in onRunTask, so this must only run after it.
        boolean handled = setter.handleResponse(response);

        if (!handled) {
            resultCode = 1;
            return false;
        }

        WallpaperImage wall = setter.getTodayWallpaper();

        if (wall == null) {
            resultCode = 1;
            return false;
        }

        // No listener is given, so onResult is called directly below instead of from
        // onPostExecute.
        DownloadWallpaperTask task = new DownloadWallpaperTask(null, Glide.with(getApplicationContext()));

        try {
            // get() blocks this worker thread until the download finishes or fails.
            DownloadResult downloadResult = task.execute(wall.url).get();
            onResult(downloadResult);
        } catch (ExecutionException | InterruptedException e) {
            resultCode = 1;
            Log.d("JobService", e.toString());
        }

        // The wallpaper is applied only when the dailyDownload preference is on, whatever the
        // download result.
        boolean dailyDownload = prefs.getBoolean("dailyDownload", false);
        if (dailyDownload){ applyWallpaper(wall); }

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After a successful run, schedule the next task.
        if(resultCode == 0){
            Log.d("JobService", "Task is destroyed");
            TaskManager.scheduleWallpaperTask(getApplicationContext(),
                    prefs.getString("hoursDaily", "10:00"),
                    1);
        }
    }

    /**
     * Apply the wallpaper for the background.
     * @param wall the wallpaper object retrieved from JSON with its format.
     */
    private void applyWallpaper(WallpaperImage wall){
        WallpaperDownloader downloader = new WallpaperDownloader(getApplicationContext(), false, null);

        // Use the same resolution as when downloaded
        String screenSize = prefs.getString("orientationDownloaded", "1920x1080");
        wall.setResolution(screenSize);

        // Download it for background screen
        downloader.download(wall);
    }

    /**
     * This where the real stuff is happening.
     */
    @Override
    public int onRunTask(TaskParams params) {
        Log.d("JobService", "Task is running");
        // Preferences are read again because this instance may not have run onInitializeTasks.
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        setter = new WallpaperSetter(prefs, getApplicationContext());
        boolean hasNetwork = setter.checkNetwork();

        // Returns early without touching resultCode, so it stays -1 and onDestroy does not
        // reschedule.
        if (!hasNetwork) { return 1; }

        String locale = prefs.getString("location", "en-WW");
        int numberOfImages = 1;
        int idx = 0;
        BingImageFetcher requester = new BingImageFetcher(null, locale, numberOfImages, idx);
        try {
            handleResponse(requester.execute().get());
        } catch (ExecutionException | InterruptedException e) {
            resultCode = 1;
            Log.d("JobService", e.toString());
        }

        if(resultCode == 0){
            Log.d("JobService", "Finish task with success.");
        }else{
            Log.d("JobService", "Finish task with failure.");
        }
        // 0 and 1 match the GcmNetworkManager success and reschedule codes.
        return resultCode;
    }

    @Override
    public boolean onResult(DownloadResult result) {
        boolean res = setter.onResult(result);

        if (!res) {
            resultCode = 1;
            return false;
        }

        // The only place that sets success, so resultCode is 0 only after a download the
        // setter accepted.
        resultCode = 0;
        return true;
    }
}
