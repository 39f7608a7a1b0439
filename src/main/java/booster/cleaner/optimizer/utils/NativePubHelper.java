package booster.cleaner.optimizer.utils;

import net.pubnative.library.model.NativeAdModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The native ads loaded from the ad network; the offer wall shows them above its offers.
 */
public class NativePubHelper {

    private static final List<NativeAdModel> ads = new ArrayList<>();

    public static List<NativeAdModel> getAds() {
        return ads;
    }
}
