/*
 * Stand-in for the rating-prompt SDK, which no registry serves. It prompts for nothing.
 */
package com.tapreason.sdk;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;

public class TapReason {

    public static void init(String appId, String appKey, WeakReference<Context> context, String appName) {
    }

    public static void registerFragment(TapReasonFragment fragment, Activity activity) {
    }

    public static void unRegisterFragment(TapReasonFragment fragment, Activity activity) {
    }
}
