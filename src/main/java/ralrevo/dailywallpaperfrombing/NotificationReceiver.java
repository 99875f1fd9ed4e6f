package ralrevo.dailywallpaperfrombing;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Dismiss action of the failure notification that AlarmReceiver posts under id 2222.
 */
public class NotificationReceiver extends BroadcastReceiver {

    /**
     * 2222 must stay equal to the id under which AlarmReceiver posts the failure notification.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Clear notification
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(2222);
    }
}
