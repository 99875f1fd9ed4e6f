/*
 * Stand-in for the GCM Network Manager's GcmTaskService (part of Google Play services, not served
 * here). Started with ACTION_TASK_READY (by the stand-in's GcmNetworkManager), it runs onRunTask
 * with the task's tag on a worker thread, then stops itself on the main thread, so onDestroy
 * runs. When onRunTask returns RESULT_RESCHEDULE, the same task is handed to AlarmManager again,
 * 30 s later, doubled with each retry (the count rides in the intent); RESULT_SUCCESS and
 * RESULT_FAILURE schedule nothing. Started with SERVICE_ACTION_INITIALIZE (Play services' call
 * after an app update), it runs onInitializeTasks, then stops.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

public abstract class GcmTaskService extends Service {

    public static final String ACTION_TASK_READY = "com.google.android.gms.gcm.ACTION_TASK_READY";

    public static final String SERVICE_ACTION_INITIALIZE = "com.google.android.gms.gcm.SERVICE_ACTION_INITIALIZE";

    static final String EXTRA_TAG = "tag";

    private static final String EXTRA_RETRIES = "retries";

    public void onInitializeTasks() { }

    public abstract int onRunTask(TaskParams params);

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        if (intent != null && ACTION_TASK_READY.equals(intent.getAction())) {
            final TaskParams params = new TaskParams(intent.getStringExtra(EXTRA_TAG));
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            new Thread(() -> {
                int result = onRunTask(params);
                mainHandler.post(() -> {
                    if (result == GcmNetworkManager.RESULT_RESCHEDULE) {
                        int retries = intent.getIntExtra(EXTRA_RETRIES, 0);
                        GcmNetworkManager.getInstance(this).start(
                                new Intent(intent).putExtra(EXTRA_RETRIES, retries + 1), 30L << retries);
                    }
                    stopSelf(startId);
                });
            }).start();
        } else {
            if (intent != null && SERVICE_ACTION_INITIALIZE.equals(intent.getAction())) {
                onInitializeTasks();
            }
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
