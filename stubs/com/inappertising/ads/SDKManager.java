/*
 * Stand-in for the ad network's SDK manager, which no registry serves. It never has a
 * fullscreen ad ready: a preload finds none and nothing is shown.
 */
package com.inappertising.ads;

import android.app.Activity;
import android.util.Log;

public class SDKManager {

    private static final SDKManager instance = new SDKManager();

    public static SDKManager get() {
        return instance;
    }

    public void init(Activity activity) {
        Log.i("SDKManager", "init " + activity.getClass().getSimpleName());
    }

    public void onStart(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void preloadFullscreenAd(Activity activity) {
        Interstitial.loadFailed();
    }

    public void showFullscreenAd(Activity activity) {
        Log.i("SDKManager", "no fullscreen ad to show");
    }
}
