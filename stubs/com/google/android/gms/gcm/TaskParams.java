/*
 * Stand-in for the GCM Network Manager's TaskParams (part of Google Play services, not served
 * here): what GcmTaskService.onRunTask receives, the tag of the task that runs.
 */
package com.google.android.gms.gcm;

public class TaskParams {

    private final String tag;

    public TaskParams(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
