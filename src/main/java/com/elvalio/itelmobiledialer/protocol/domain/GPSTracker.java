package com.elvalio.itelmobiledialer.protocol.domain;

import android.content.Context;

/**
 * Location tracker that RootActivity creates and stops. Nothing in the app reads a location yet,
 * so it tracks nothing.
 */
public class GPSTracker {
    private final Context context;

    public GPSTracker(Context context) {
        this.context = context;
    }

    /**
     * Does nothing, so it may be called any number of times.
     */
    public void stopTracking() {
    }
}
