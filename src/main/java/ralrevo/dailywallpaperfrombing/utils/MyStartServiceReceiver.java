/*
 * Reacts to device boot by matching the scheduled wallpaper task to the dailyWallpaper preference:
 * it cancels all tasks when the preference is off and schedules when needed when it is on. Any
 * other action does nothing.
 */
package ralrevo.dailywallpaperfrombing.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

public class MyStartServiceReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String receiverAction = intent.getAction();
        // An intent without an action is logged and dropped, so the equals call below never sees
        // null.
        if (receiverAction == null) {
            Log.e("MyStartServiceReceiver", "Cannot get action of intent, leave before task creation");
            return;
        }
        // When phone turn on
        if (receiverAction.equals(Intent.ACTION_BOOT_COMPLETED)) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            boolean dailyWallpaper = prefs.getBoolean("dailyWallpaper", false);
            if (!dailyWallpaper) {
                TaskManager.cancelAll(context.getApplicationContext());
            } else {
                TaskManager.scheduleIfNeeded(context.getApplicationContext(), prefs);
            }
        }
    }

}
