/*
 * Stand-in for an ad network's native ad, which no registry serves. None is ever loaded.
 */
package net.pubnative.library.model;

import android.content.Context;
import android.view.View;

public class NativeAdModel {

    public String click_url;
    public String iconUrl;
    public String bannerUrl;
    public String title;
    public String description;

    public void confirmImpressionAutomatically(Context context, View view) {
    }
}
