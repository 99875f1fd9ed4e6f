package ralrevo.dailywallpaperfrombing;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;

import ralrevo.dailywallpaperfrombing.callbacks.DownloadListener;
import ralrevo.dailywallpaperfrombing.callbacks.ResponseHandler;
import ralrevo.dailywallpaperfrombing.models.DownloadResult;
import ralrevo.dailywallpaperfrombing.utils.BingImageFetcher;
import ralrevo.dailywallpaperfrombing.utils.DownloadWallpaperTask;
import ralrevo.dailywallpaperfrombing.utils.TaskManager;
import ralrevo.dailywallpaperfrombing.utils.WallpaperSetter;

/**
 * Runs when it is broadcast to, for example by the retry action of the failure notification, then
 * reschedules the daily task, downloads and applies the newest wallpaper.
 */
public class AlarmReceiver extends BroadcastReceiver implements ResponseHandler {
    private Context context;
    private PendingResult pendingResult;

    /**
     * @see android.content.BroadcastReceiver #onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        // Keeps the broadcast, and so the process, alive until the wallpaper is set or the
        // failure is shown.
        pendingResult = goAsync();

        // Clear notification
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 2222 is the same id showNotification posts under, so a retry clears the old failure
        // notice.
        notificationManager.cancel(2222);

        TaskManager.cancelAll(context);
        // The old task is cancelled before a new one is set, so only one stays scheduled; the
        // argument 1 is the value OnBootReceiver also passes when today's wallpaper is already
        // applied.
        TaskManager.scheduleWallpaperTask(context, PreferenceManager.getDefaultSharedPreferences(context).getString("hoursDaily", "10:00"), 1);

        // Get wallpaper info
        BingImageFetcher downloader = new BingImageFetcher(this, PreferenceManager.getDefaultSharedPreferences(context).getString("location", "en-WW"), 1, 0);
        // Asynchronous; the result arrives in handleResponse, which relies on the context
        // stored above.
        downloader.execute();
    }

    @Override
    public boolean handleResponse(String string) {
        final WallpaperSetter setter = new WallpaperSetter(PreferenceManager.getDefaultSharedPreferences(context), context);

        // If nothing was downloaded or nothing could be parsed
        if (!setter.handleResponse(string)) {
            // A null or unparsable response means the download failed, so the user is offered a
            // retry.
            showNotification();
            pendingResult.finish();
            return false;
        }
        // Else set as wallpaper
        else {
            // Only the first parsed image is applied; the setter, as listener, applies it once
            // downloaded, then the broadcast ends.
            new DownloadWallpaperTask(new DownloadListener() {
                @Override
                public boolean onResult(DownloadResult result) {
                    boolean applied = setter.onResult(result);
                    pendingResult.finish();
                    return applied;
                }
            }, Glide.with(context.getApplicationContext())).execute(setter.getTodayWallpaper().url);
            return true;
        }
    }

    /**
     * Both actions use request code 0 but target different receiver classes, so their pending
     * intents stay distinct.
     */
    public void showNotification() {
        Intent retryIntent = new Intent(context, AlarmReceiver.class);
        PendingIntent retryPendingIntent = PendingIntent.getBroadcast(context, 0, retryIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Intent dismissIntent = new Intent(context, NotificationReceiver.class);
        PendingIntent dismissPendingIntent = PendingIntent.getBroadcast(context, 0, dismissIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder notification = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.ic_photo_white_48dp)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo))
                .setContentTitle(context.getString(R.string.notificationTitle))
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(context.getString(R.string.notificationBody)))
                .setContentText(context.getString(R.string.notificationBody))
                .addAction(android.R.drawable.ic_menu_close_clear_cancel, context.getString(R.string.dismiss), dismissPendingIntent)
                .addAction(android.R.drawable.ic_menu_rotate, context.getString(R.string.retry), retryPendingIntent);

        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(2222, notification.build());
    }
}
