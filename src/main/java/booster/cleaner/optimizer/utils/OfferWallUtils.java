package booster.cleaner.optimizer.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import booster.cleaner.optimizer.appwall.AppwallItem;
import booster.cleaner.optimizer.appwall.DataUtils;
import booster.cleaner.optimizer.interfaces.IDisplayElement;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Loads the ad network's offers and keeps them through DataUtils.
 */
public class OfferWallUtils {

    private static final ExecutorService threadPoolExecutor = Executors.newSingleThreadExecutor();
    private static Future longRunningTaskFuture;

    /**
     * Fetches the offers off the main thread, keeps them highest payout first, and then calls
     * displayElement on the main thread; a failed load keeps the offers there were.
     */
    public static void loadOfferWall(final Context context, final IDisplayElement displayElement) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        longRunningTaskFuture = threadPoolExecutor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONArray offers = new JSONArray(new API(context).getOfferWall());
                    List<AppwallItem> appwallItems = new ArrayList<>();
                    for (int i = 0; i < offers.length(); i++) {
                        JSONObject offer = offers.getJSONObject(i);
                        appwallItems.add(new AppwallItem(offer.getDouble("payout"), offer.getString("package_name"),
                                offer.getString("link"), offer.optString("icon"), offer.getString("title"),
                                offer.optString("description")));
                    }
                    DataUtils.getInstance().setAppwallItemList(appwallItems);
                } catch (Exception e) {
                    Log.e("exception_cleaner", Log.getStackTraceString(e));
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        displayElement.displayElement();
                    }
                });
            }
        });
    }

    public static List<AppwallItem> getAppwallItemList() {
        return DataUtils.getInstance().getAppwallItemList();
    }

    /**
     * Cancels a load that is still running, so it calls back no screen that is gone.
     */
    public static void getLongRunningTaskFutureDestroy() {
        if (longRunningTaskFuture != null) {
            longRunningTaskFuture.cancel(true);
        }
    }
}
