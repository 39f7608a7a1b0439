/*
 * Static helpers that check with the PackageManager whether apps are installed and download an
 * image. isMayInstalled and isInstalled(String) both scan the full list of installed applications.
 * The first accepts any installed name that contains the given text, while the second needs an
 * exact name. The list overload instead looks each item's package up directly through
 * isPackageExists. getBitmapFromURL performs its network request on the calling thread.
 */
package booster.cleaner.optimizer.appwall;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class PackageHelper {

    public static boolean isMayInstalled(String packageName,Context activity){
        List<ApplicationInfo> packages;
        PackageManager pm;

        pm = activity.getPackageManager();
        packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo packageInfo : packages) {
            // Substring match. For example, "com.a" matches an installed "com.a.pro" as well as
            // "com.a", so true means at least one installed name contains the text.
            if(packageInfo.packageName.contains(packageName)) return true;
        }
        return false;
    }
    public static boolean isInstalled(String packageName,Context activity){
        List<ApplicationInfo> packages;
        PackageManager pm;

        pm = activity.getPackageManager();
        packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo packageInfo : packages) {
            // Exact comparison, with the argument as the receiver, so the names must match in
            // full.
            if(packageName.equals(packageInfo.packageName)) return true;
        }
        return false;
    }

    /**
     * Returns true as soon as one item's package is found, and false for an empty list.
     */
    public static boolean isInstalled(List<AppwallItem> packages,Context activity){
        for(AppwallItem item : packages){
            if(isPackageExists(item.getPackageName(),activity)) return true;
        }
        return false;
    }

    public static boolean isPackageExists(String targetPackage,Context activity){
        PackageManager pm=activity.getPackageManager();
        try {
            // The returned info is discarded. Only the exception matters: NameNotFoundException
            // means the package is absent.
            pm.getPackageInfo(targetPackage,PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    public static Bitmap getBitmapFromURL(String src) {
        Bitmap myBitmap = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(src);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            // decodeStream returns null when the bytes cannot be decoded as an image. The caller
            // then gets null, just as for any exception caught below.
            myBitmap = BitmapFactory.decodeStream(input);
        } catch (Exception e){
            Log.e("exception_cleaner",Log.getStackTraceString(e));
        } finally {
            // Disconnecting closes the stream and the socket, whether or not the download worked.
            if (connection != null) {
                connection.disconnect();
            }
        }
        return myBitmap;
    }


}
