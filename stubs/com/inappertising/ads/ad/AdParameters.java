/*
 * Stand-in for the ad network's request parameters, which no registry serves.
 */
package com.inappertising.ads.ad;

public class AdParameters {

    private final String placementKey;

    AdParameters(String placementKey) {
        this.placementKey = placementKey;
    }

    public String getPlacementKey() {
        return placementKey;
    }
}
