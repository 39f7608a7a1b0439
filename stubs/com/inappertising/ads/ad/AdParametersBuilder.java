/*
 * Stand-in for the ad network's parameter builder, which no registry serves.
 */
package com.inappertising.ads.ad;

import android.content.Context;

public class AdParametersBuilder {

    private String placementKey = "";

    public static AdParametersBuilder createTypicalBuilder(Context context) {
        return new AdParametersBuilder();
    }

    public AdParametersBuilder setPlacementKey(String placementKey) {
        this.placementKey = placementKey;
        return this;
    }

    public AdParameters build() {
        return new AdParameters(placementKey);
    }
}
