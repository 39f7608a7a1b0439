/*
 * Stand-in for the ad network's event tracker, which no registry serves. Each event is written
 * to the log with its parameters, under the tag ModernTracker.
 */
package com.inappertising.ads.tracking;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class ModernTracker {

    public enum TrackEvent {
        CONVERSION,
        IMPRESSION,
        CLICK,
        INSTALL
    }

    private static final ModernTracker instance = new ModernTracker();

    public static ModernTracker getInstance(Context context) {
        return instance;
    }

    public void sendEvent(String event, Map<String, String> params) {
        Log.i("ModernTracker", event + " " + params);
    }

    public void sendEvent(TrackEvent event, Map<String, String> params) {
        sendEvent(event.name(), params);
    }
}
