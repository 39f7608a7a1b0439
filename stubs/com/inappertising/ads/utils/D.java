/*
 * Stand-in for the ad network's debug switch, which no registry serves.
 */
package com.inappertising.ads.utils;

import android.util.Log;

public class D {

    public static void setDebug(boolean debug, String key) {
        Log.i("D", "debug " + debug);
    }
}
