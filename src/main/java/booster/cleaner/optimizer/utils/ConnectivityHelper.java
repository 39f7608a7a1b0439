/*
 * Reads the active network from ConnectivityManager to tell whether the device is online and
 * whether that link is Wi-Fi.
 */
package booster.cleaner.optimizer.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectivityHelper {

    public static boolean isInternetConnected(Context context) {
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // ARE WE CONNECTED TO THE NET
        NetworkInfo info = conMgr.getActiveNetworkInfo();
        // With no active network, or one not yet in the CONNECTED state, the answer is false.
        if (info != null && info.getState() == NetworkInfo.State.CONNECTED) {
            return true;
        }
        return false;
    }

    public static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }

    public static String getTypeInternetConnected(Context context) {
        String typeInternet = "";
        NetworkInfo networkInfo = getNetworkInfo(context);

        // "WWAN" is returned for anything but a connected Wi-Fi link, including no network at all,
        // so it doesn't prove a mobile link exists.
        if (networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            typeInternet = "WIFI";
        } else {
            typeInternet = "WWAN";
        }
        return typeInternet;
    }
}
