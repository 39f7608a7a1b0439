/*
 * Stand-in for the analytics SDK's platform hook, which no registry serves.
 */
package com.gameanalytics.sdk;

import android.app.Activity;

public class GAPlatform {

    public static void initializeWithActivity(Activity activity) {
    }
}
