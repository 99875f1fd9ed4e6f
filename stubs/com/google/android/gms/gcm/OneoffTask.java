/*
 * Stand-in for the GCM Network Manager's OneoffTask (part of Google Play services, not served
 * here): a task run once within a window of seconds from now. GcmNetworkManager starts it at the
 * window's start. Its Builder keeps the update-current and network settings for the caller's sake
 * only: a schedule always replaces the service's earlier one, and the network is not waited for.
 */
package com.google.android.gms.gcm;

public class OneoffTask extends Task {

    private final long windowStart;

    private OneoffTask(Builder builder) {
        super(builder.serviceName, builder.tag);
        windowStart = builder.windowStart;
    }

    @Override
    long getStartSeconds() {
        return windowStart;
    }

    public static class Builder {

        private String serviceName;

        private String tag;

        private long windowStart;

        public Builder setService(Class<? extends GcmTaskService> service) {
            serviceName = service.getName();
            return this;
        }

        public Builder setExecutionWindow(long windowStartSeconds, long windowEndSeconds) {
            // The window end is ignored, unlike the real task, which may run at any point up to
            // that end.
            windowStart = windowStartSeconds;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setUpdateCurrent(boolean updateCurrent) {
            return this;
        }

        public Builder setRequiredNetwork(int requiredNetworkState) {
            return this;
        }

        public OneoffTask build() {
            return new OneoffTask(this);
        }
    }
}
