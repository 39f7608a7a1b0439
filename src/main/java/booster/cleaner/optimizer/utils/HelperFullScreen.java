/*
 * Prepares a full-screen interstitial ad through the ads SDK and keeps isFullScreen as a shared
 * flag telling whether one is ready: the listener sets it true on onAdReady and false when loading
 * or readying fails. The listener and the Interstitial are set up only on the first call, since
 * the listener field stays non-null afterwards. Every later call only asks the SDK to preload
 * again while no ad is ready.
 */
package booster.cleaner.optimizer.utils;

import android.app.Activity;
import android.content.Context;

import com.inappertising.ads.Interstitial;
import com.inappertising.ads.SDKManager;
import com.inappertising.ads.ad.AdParameters;
import com.inappertising.ads.ad.AdParametersBuilder;

public class HelperFullScreen {

    public static boolean isFullScreen = false;

    private static Interstitial.InterstitialListener interstitialListener =  null;

    public static void initFullScreen(Context context) {
        if (interstitialListener == null){
            isFullScreen = false;
            interstitialListener = new Interstitial.InterstitialListener() {
                @Override
                public void onAdLoaded(Interstitial interstitial) {

                }

                @Override
                public void onAdLoadFailed(Interstitial interstitial) {
                    isFullScreen = false;

                }

                @Override
                public void onAdReady(Interstitial interstitial) {
                    isFullScreen = true;
                }

                @Override
                public void onAdReadyFailed(Interstitial interstitial) {
                    isFullScreen = false;
                }

                @Override
                public void onAdClick(Interstitial interstitial) {

                }

                @Override
                public void onDismiss(Interstitial interstitial) {

                }
            };
            final AdParameters interstitialParams = AdParametersBuilder.createTypicalBuilder(context.getApplicationContext())
                    .setPlacementKey("ir_game").build();
            final Interstitial interstitial = Interstitial.get(context, interstitialParams);
            interstitial.setListener(interstitialListener);
        }
        if (!isFullScreen) {
            // The context is cast to Activity, so callers must pass one; any other Context throws
            // ClassCastException.
            SDKManager.get().preloadFullscreenAd((Activity) context);
        }
    }
}
