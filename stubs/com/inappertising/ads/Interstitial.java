/*
 * Stand-in for the ad network's interstitial, which no registry serves. No ad ever loads: a
 * preload tells the listener that the load failed.
 */
package com.inappertising.ads;

import android.content.Context;

import com.inappertising.ads.ad.AdParameters;

public class Interstitial {

    public interface InterstitialListener {
        void onAdLoaded(Interstitial interstitial);

        void onAdLoadFailed(Interstitial interstitial);

        void onAdReady(Interstitial interstitial);

        void onAdReadyFailed(Interstitial interstitial);

        void onAdClick(Interstitial interstitial);

        void onDismiss(Interstitial interstitial);
    }

    private static Interstitial current;

    private final AdParameters adParameters;
    private InterstitialListener listener;

    private Interstitial(AdParameters adParameters) {
        this.adParameters = adParameters;
    }

    public static Interstitial get(Context context, AdParameters adParameters) {
        current = new Interstitial(adParameters);
        return current;
    }

    public void setListener(InterstitialListener listener) {
        this.listener = listener;
    }

    static void loadFailed() {
        if (current != null && current.listener != null) {
            current.listener.onAdLoadFailed(current);
        }
    }
}
