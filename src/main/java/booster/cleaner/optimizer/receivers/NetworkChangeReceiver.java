/*
 * Checks for a newer published version whenever connectivity changes and the device is online. A
 * RequestTask is started with this receiver as its listener. onSuccess compares the version number
 * in the returned JSON with this app's version name and, if the remote one is higher, posts a
 * notification that opens the app's store page. The context from the last online broadcast is kept
 * in a field for the callback.
 */
package booster.cleaner.optimizer.receivers;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import booster.cleaner.optimizer.R;
import booster.cleaner.optimizer.utils.ConnectivityHelper;
import booster.cleaner.optimizer.utils.RequestTask;

import org.json.JSONObject;

public class NetworkChangeReceiver extends BroadcastReceiver implements RequestTask.OnTaskListener {
    /**
     * Set before the request starts so onSuccess has a context; it stays null if no online
     * broadcast has arrived.
     */
    private Context context;
    @Override
    public void onReceive(final Context context, Intent intent) {


        if(ConnectivityHelper.isInternetConnected(context)) {
            this.context = context;
            RequestTask requestTask = new RequestTask(context, this);
            requestTask.execute();
        }
    }

    /**
     * Failed requests are dropped without any notice.
     */
    @Override
    public void onError() {

    }

    @Override
    public void onSuccess(String result) {

        try {
            JSONObject jsonObject = new JSONObject(result);
            Double version = jsonObject.getDouble("version");
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

            String verName = pInfo.versionName;

            // Both sides are compared as numbers, so the version name must parse as a double. A
            // remote 1.3 against a name of "1.2" notifies, while a name such as "1.2.1" throws and
            // is caught below.
            if(version>Double.parseDouble(verName)) {

                NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // The market URI opens this package's page in an installed store app.
                Intent resultIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                stackBuilder.addNextIntent(resultIntent);
                PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle("Just Cleaner")
                        .setContentText(context.getString(R.string.newVersion)+ " " + version + " "+context.getString(R.string.available));

                mBuilder.setContentIntent(resultPendingIntent);
                // Uses id 10, so a later update notification replaces an earlier one.
                mNotificationManager.notify(10, mBuilder.build());
            }

        } catch (Exception e) {
            Log.getStackTraceString(e);
        }
    }
}
