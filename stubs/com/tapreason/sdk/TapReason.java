/*
 * Stand-in for the rating-prompt SDK, which no registry serves. It keeps the fragments that
 * are registered and prompts for nothing.
 */
package com.tapreason.sdk;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class TapReason {

    private static final List<TapReasonFragment> fragments = new ArrayList<>();

    public static void init(String appId, String appKey, WeakReference<Context> context, String appName) {
    }

    public static void registerFragment(TapReasonFragment fragment, Activity activity) {
        fragments.add(fragment);
    }

    public static void unRegisterFragment(TapReasonFragment fragment, Activity activity) {
        fragments.remove(fragment);
    }
}
