/*
 * Builds and posts the app's notifications. createNotificationBuilder picks a channel from the
 * "dailyNotificationVibrate" preference, registers it on Android O and later, and returns a
 * builder bound to it. showNotification then fills that builder with title, text and styling and
 * posts it under an id the caller chooses. Callers get a builder first and may reuse it, because
 * each post overwrites the content fields.
 */
package ralrevo.dailywallpaperfrombing.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.preference.PreferenceManager;

import ralrevo.dailywallpaperfrombing.R;

/**
 * Package-private, so only classes in this utils package can post notifications through it.
 */
class NotificationHelper
{
    /**
     * Create a notification builder based on environment.
     *
     * @param ctx context
     * @return notification builder
     */
    static NotificationCompat.Builder createNotificationBuilder(Context ctx)
    {
        NotificationCompat.Builder notificationBuilder;
        NotificationManager notificationManager;

        notificationManager = (NotificationManager) ctx
                .getSystemService(Context.NOTIFICATION_SERVICE);

        //Channel ID
        String id = PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("dailyNotificationVibrate", true) ? "Sound" : "Silent";

        // Channels exist only from API 26; on older versions the id passed to the builder below
        // has no effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && notificationManager != null)
        {
            CharSequence name = id;
            // This reads the same preference as the id, so "Sound" always pairs with default
            // importance and vibration, and "Silent" with low importance and no vibration.
            int importance = PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("dailyNotificationVibrate", true) ?
                    NotificationManager.IMPORTANCE_DEFAULT : NotificationManager.IMPORTANCE_LOW;

            NotificationChannel mChannel = new NotificationChannel(id, name, importance);
            if (importance == NotificationManager.IMPORTANCE_DEFAULT)
            {
                mChannel.enableVibration(true);
            }
            else
            {
                mChannel.enableVibration(false);
            }

            mChannel.setDescription(ctx.getString(R.string.app_description_01));
            mChannel.setLightColor(Color.GREEN);

            // Registering an id that already exists does not create a duplicate, so this can run
            // on every call; flipping the preference moves notifications to the other channel.
            notificationManager.createNotificationChannel(mChannel);
        }

        notificationBuilder = new NotificationCompat.Builder(ctx, id);
        return notificationBuilder;
    }

    /**
     * Posting again with the same id replaces the earlier notification; for example, a later
     * failure with id 5 replaces a previous one with id 5.
     */
    static void showNotification(Context ctx, NotificationCompat.Builder notificationBuilder,
                                 int id, String title, String description)
    {
        NotificationManager notificationManager;

        notificationManager = (NotificationManager) ctx
                .getSystemService(Context.NOTIFICATION_SERVICE);

        notificationBuilder.setContentTitle(title);

        //Big
        NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();

        bigStyle.bigText(description);
        notificationBuilder.setStyle(bigStyle);

        //Priority
        notificationBuilder.setPriority(Notification.PRIORITY_HIGH);
        notificationBuilder.setSmallIcon(R.mipmap.app_icon);
        notificationBuilder.setColor(Color.GREEN);
        notificationBuilder.setContentText(description);
        notificationBuilder.setColor(ctx.getResources().getColor(R.color.colorPrimary));
        notificationBuilder.setAutoCancel(true);

        // Lock-screen visibility is set only from API 21 up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            notificationBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);
        }

        //Send notification if possible
        if (notificationManager != null)
            notificationManager.notify(id, notificationBuilder.build());
    }
}
