/*
 * A started service listens for ACTION_BATTERY_CHANGED and posts two notifications. One is an
 * ongoing battery-level notification with id 101, shown when preferences enable it. The other is a
 * charging reminder with id 102, limited by a stored next-allowed time and a flag recording that
 * charging was already seen. Both values live in SharedPreferencesFile and persist between
 * broadcasts. The receiver keeps the NotificationManager in a static field so that
 * closePushChargeBattery can cancel the reminder from elsewhere.
 */
package booster.cleaner.optimizer.receivers;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.BatteryManager;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import booster.cleaner.optimizer.R;
import booster.cleaner.optimizer.activities.BatterySaverActivity;
import booster.cleaner.optimizer.utils.IntentConstants;
import booster.cleaner.optimizer.utils.SharedPreferencesFile;

import java.util.Date;

public class BatteryLevelService extends Service {

    private BatteryLevelReceiver receiver;

    @Override
    public IBinder onBind(Intent arg0) {
        // Binding is not supported; the service only runs when started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The first start command registers the receiver, and later ones keep it.
        // ACTION_BATTERY_CHANGED is sticky, so the current state arrives right away.
        if (receiver == null) {
            receiver = new BatteryLevelReceiver();
            registerReceiver(receiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        }
        // START_STICKY has the system recreate the service after it is killed; the new instance
        // has a null receiver, so it registers again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Guards the case where the service is destroyed before onStartCommand ever ran.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    /**
     * BroadcastReceiver to receive the changes in the battery level
     */
    public static class BatteryLevelReceiver extends BroadcastReceiver implements IntentConstants {
        /**
         * Null until the first notification is posted, and closePushChargeBattery does nothing
         * until then.
         */
        private static NotificationManager mNotificationManager;

        public static void closePushChargeBattery() {
            if (mNotificationManager != null) {
                // Cancels only the charging reminder; the level notification 101 stays.
                mNotificationManager.cancel(102);
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra reads as 0, which selects the battery_level_0 drawable.
            int levelBattery = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            if (SharedPreferencesFile.getDisplayLevelBattery()) {
                mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                Intent resultIntent = new Intent(context, BatterySaverActivity.class);
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                stackBuilder.addNextIntent(resultIntent);
                Intent intentPush = new Intent("android.intent.BATTERY_LEVEL_NATIFICATION");
                // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching PendingIntent; the two
                // notifications use different actions, so theirs stay distinct.
                PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, intentPush, PendingIntent.FLAG_UPDATE_CURRENT);
                // The small icon is looked up by name: at level 57 it looks for a drawable named
                // battery_level_57, and getIdentifier returns 0 if no such drawable exists.
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                        .setSmallIcon(context.getResources().getIdentifier("battery_level_" + levelBattery, "drawable", context.getPackageName()))
                        .setLargeIcon(((BitmapDrawable) context.getResources().getDrawable(R.mipmap.ic_launcher)).getBitmap())
                        .setContentTitle("Just Cleaner Pro")
                        .setContentText(context.getResources().getString(R.string.level_battery) + " " + levelBattery + "%")
                        .setOngoing(true);
                mBuilder.setContentIntent(pIntent);
                // A fixed id means each battery change replaces the level notification instead of
                // adding another.
                mNotificationManager.notify(101, mBuilder.build());
            }
            // A missing extra reads as -1, which counts as not plugged in below.
            int chargePlug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            // All four conditions must hold. Example: a reminder at 10:00 sets the next time to
            // 11:00; unplugging at 10:20 clears the flag, replugging at 10:40 is suppressed
            // because 11:00 is still ahead, and replugging at 11:05 shows the reminder again.
            if (SharedPreferencesFile.getCountStart() > 0 && SharedPreferencesFile.getPushBatteryCharge() && SharedPreferencesFile.getTimePushChargeBattery() <= new Date().getTime() && !SharedPreferencesFile.getIsChargeBattery()) {
                // Only AC and USB trigger the reminder; any other plug type does not.
                if (chargePlug == BatteryManager.BATTERY_PLUGGED_AC || chargePlug == BatteryManager.BATTERY_PLUGGED_USB) {
                    // Next reminder no earlier than one hour from now.
                    SharedPreferencesFile.setTimePushChargeBattery(new Date().getTime() + AlarmManager.INTERVAL_HOUR);
                    // Stops repeated reminders for every battery change while the device stays
                    // plugged in.
                    SharedPreferencesFile.setIsChargeBattery(true);
                    mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    Intent resultIntent = new Intent(context, BatterySaverActivity.class);
                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                    stackBuilder.addNextIntent(resultIntent);
                    Intent intentPush = new Intent("android.intent.CHARGE_BATTERY");
                    PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, intentPush, PendingIntent.FLAG_UPDATE_CURRENT);
                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                            .setSmallIcon(R.drawable.metla)
                            .setLargeIcon(((BitmapDrawable) context.getResources().getDrawable(R.mipmap.ic_launcher)).getBitmap())
                            .setContentTitle("Just Cleaner Pro")
                            .setContentText(context.getResources().getString(R.string.text_push_charge_battery));
                    mBuilder.setContentIntent(pIntent);
                    // Not marked ongoing, unlike notification 101, so the user can dismiss it.
                    mNotificationManager.notify(102, mBuilder.build());
                }
            }
            // Any state other than AC or USB, including the -1 default, clears the flag, so the
            // next plug-in can trigger the reminder once the stored time has passed.
            if (chargePlug != BatteryManager.BATTERY_PLUGGED_AC && chargePlug != BatteryManager.BATTERY_PLUGGED_USB) {
                SharedPreferencesFile.setIsChargeBattery(false);
            }
        }
    }
}
