/*
 * Builds the string maps attached to tracking events. Each map starts with the affiliate and
 * publisher ids read from string resources plus a fixed app tag. The overloads add either an ad's
 * placement key or an app-wall request type.
 */
package booster.cleaner.optimizer.analytics;

import android.content.Context;

import booster.cleaner.optimizer.R;

import com.inappertising.ads.ad.AdParameters;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsHelper {

    /**
     * Starts from a freshly built base map, so adding the placement never changes a map held by
     * another caller.
     */
    public static Map<String,String> constructParams(Context context,AdParameters ad){
        Map<String,String> params=constructParams(context);
        params.put("placement",ad.getPlacementKey());
        return params;
    }
    public static Map<String, String> constructParams(Context context) {
        HashMap<String,String> map= new HashMap<String,String>();
        map.put("aff",context.getString(R.string.aff_id));
        map.put("pub", context.getString(R.string.user_id));
        map.put("app","justcleaner");
        return map;
    }

    /**
     * Repeats the three base entries instead of calling constructParams, then marks the request as
     * app-wall. The activity adds a network entry to this map for clicks.
     */
    public static Map<String, String> constructParamsAppWall(Context context) {
        HashMap<String,String> map= new HashMap<String,String>();
        map.put("aff",context.getString(R.string.aff_id));
        map.put("pub", context.getString(R.string.user_id));
        map.put("app","justcleaner");
        map.put("request_type","appwall");

        return map;
    }

}
