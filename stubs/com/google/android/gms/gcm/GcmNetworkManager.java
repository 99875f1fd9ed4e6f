/*
 * Stand-in for the GCM Network Manager (part of Google Play services, not served here). schedule
 * hands a task to AlarmManager at the start of its window, as a PendingIntent that starts the
 * task's GcmTaskService with ACTION_TASK_READY and the task's tag; a run that returns
 * RESULT_RESCHEDULE is handed to it again after a back-off (see GcmTaskService). Each service has
 * one pending task: a new schedule replaces the earlier one, and cancelAllTasks cancels it.
 */
package com.google.android.gms.gcm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class GcmNetworkManager {

    public static final int RESULT_SUCCESS = 0;

    public static final int RESULT_RESCHEDULE = 1;

    public static final int RESULT_FAILURE = 2;

    private final Context context;

    private GcmNetworkManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static GcmNetworkManager getInstance(Context context) {
        return new GcmNetworkManager(context);
    }

    public void schedule(Task task) {
        start(new Intent(GcmTaskService.ACTION_TASK_READY)
                .setClassName(context, task.serviceName)
                .putExtra(GcmTaskService.EXTRA_TAG, task.tag), task.getStartSeconds());
    }

    /** Starts the service with the task's intent after the given seconds. */
    void start(Intent intent, long delaySeconds) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + delaySeconds * 1000, pendingIntent(intent));
    }

    public void cancelAllTasks(Class<? extends GcmTaskService> service) {
        PendingIntent pendingIntent = pendingIntent(
                new Intent(GcmTaskService.ACTION_TASK_READY).setClass(context, service));
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        pendingIntent.cancel();
    }

    /** The same request code and intent shape for a service, so the extras (the tag) are updated. */
    private PendingIntent pendingIntent(Intent intent) {
        return PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
