package ralrevo.dailywallpaperfrombing;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

/**
 * Runs when the scheduled alarm fires or the retry action of the failure notification is tapped,
 * then downloads and applies the newest wallpaper.
 */
public class AlarmReceiver extends BroadcastReceiver implements DownloadCallback {
    private Context context;

    /**
     * @see android.content.BroadcastReceiver #onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent arg1) {
        this.context = context;

        // Clear notification
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 2222 is the same id showNotification posts under, so a retry clears the old failure
        // notice.
        notificationManager.cancel(2222);

        AlarmScheduler DB = new AlarmScheduler(context);
        DB.cancelAlarm();
        // The old alarm is cancelled before a new one is set, so only one stays scheduled; the
        // argument 1 is the value OnBootReceiver also passes when today's wallpaper is already
        // applied.
        DB.setAlarm(PreferenceManager.getDefaultSharedPreferences(context), 1);

        // Get wallpaper info
        DownloadTask downloader = new DownloadTask(this, PreferenceManager.getDefaultSharedPreferences(context).getString("location", "en-WW"), 1, 0);
        // Asynchronous; the result arrives in onDownloadComplete, which relies on the context
        // stored above.
        downloader.execute();
    }

    @Override
    public void onDownloadComplete(String string) {
        // If nothing was downloaded
        if (string == null) {
            // A null response means the download failed, so the user is offered a retry.
            showNotification();
        }
        // Else parse the response
        else {
            WallpaperParser parser = new WallpaperParser(string, context);

            // If nothing could be parsed
            if (null == parser.getImageUrls()) {
                showNotification();
            }
            // Else set as wallpaper
            else {
                // Only the first parsed image is applied; this assumes the name and URL lists are
                // non-empty and aligned by index.
                new WallpaperSetter(context, parser.getImageNames().get(0), parser.getImageUrls().get(0), false).apply();
            }
        }
    }

    /**
     * Both actions use request code 0 but target different receiver classes, so their pending
     * intents stay distinct.
     */
    public void showNotification() {
        Intent alarmIntent = new Intent(context, AlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Intent intent2 = new Intent(context, NotificationReceiver.class);
        PendingIntent pendingIntent2 = PendingIntent.getBroadcast(context, 0, intent2, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notification = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.ic_photo_white_48dp)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo))
                .setContentTitle(context.getString(R.string.notificationTitle))
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(context.getString(R.string.notificationBody)))
                .setContentText(context.getString(R.string.notificationBody))
                .addAction(android.R.drawable.ic_menu_close_clear_cancel, context.getString(R.string.dismiss), pendingIntent2)
                .addAction(android.R.drawable.ic_menu_rotate, context.getString(R.string.retry), pendingIntent);

        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(2222, notification.build());
    }
}
