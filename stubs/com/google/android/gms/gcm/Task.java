/*
 * Stand-in for the GCM Network Manager's Task (part of Google Play services, not served here): a
 * task for a GcmTaskService, named by its tag, with the network states it may require.
 */
package com.google.android.gms.gcm;

public abstract class Task {

    public static final int NETWORK_STATE_CONNECTED = 0;

    public static final int NETWORK_STATE_UNMETERED = 1;

    public static final int NETWORK_STATE_ANY = 2;

    final String serviceName;

    final String tag;

    Task(String serviceName, String tag) {
        this.serviceName = serviceName;
        this.tag = tag;
    }

    /** Seconds from now after which the task may run. */
    abstract long getStartSeconds();
}
