/*
 * Runs a sticky background service whose one receiver reacts to each time tick and battery change
 * broadcast. On each broadcast it checks stored schedules and flags in SharedPreferencesFile to
 * decide whether to post one of three notifications: low battery, unnecessary background
 * processes, or large app caches. The process and cache checks each store a new randomized due
 * time before they run. The cache check is asynchronous: isCache sends one size request per app,
 * the callbacks add into the receiver's counters, and customResiver posts once the last answer is
 * in and the total passes 50 MB. Every notification uses id 10, so a new one replaces the previous
 * one, and closePush cancels it.
 */
package booster.cleaner.optimizer.receivers;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.content.pm.ResolveInfo;
import android.os.BatteryManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;
import android.util.Log;

import booster.cleaner.optimizer.R;
import booster.cleaner.optimizer.activities.BatterySaverActivity;
import booster.cleaner.optimizer.activities.ClearingCacheActivity;
import booster.cleaner.optimizer.analytics.AnalyticsHelper;
import booster.cleaner.optimizer.utils.AppUtils;
import booster.cleaner.optimizer.utils.EventConstants;
import booster.cleaner.optimizer.utils.IntentConstants;
import booster.cleaner.optimizer.utils.SharedPreferencesFile;

import com.inappertising.ads.tracking.ModernTracker;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.List;

/**
 * Keeps one receiver registered for as long as the service lives; START_STICKY asks the system to
 * recreate the service after it is killed, and the new instance registers a new receiver on its
 * first start command.
 */
public class DateTimeService extends Service implements EventConstants {

    /**
     * Null until the first onStartCommand; a non-null value means both filters are registered and
     * onDestroy must unregister it.
     */
    private DateTimePushReceiver dateTimeReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // ACTION_TIME_TICK and ACTION_BATTERY_CHANGED are only delivered to receivers registered
        // at runtime, so they cannot be declared in the manifest. The same receiver instance gets
        // both kinds of broadcast; the first start command registers it, and later ones keep it.
        if (dateTimeReceiver == null) {
            dateTimeReceiver = new DateTimePushReceiver();
            registerReceiver(dateTimeReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
            registerReceiver(dateTimeReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (dateTimeReceiver != null) {
            // One unregister call removes the receiver from both filters it was registered with.
            unregisterReceiver(dateTimeReceiver);
        }
        super.onDestroy();
    }

    /**
     * Static so it can be created without a service instance. The instance fields belong to the
     * receiver the service registers, while the message arrays and the notification manager are
     * static and shared across the process, which lets TransitionPushReceiver call closePush.
     */
    public static class DateTimePushReceiver extends BroadcastReceiver implements IntentConstants {

        /**
         * Message texts are loaded on the first broadcast and kept for the life of the process;
         * each notification picks one entry at random.
         */
        private static String[] pushArrayBatterySmallMessage = null;
        private static String[] pushArrayCleanCacheMessage = null;
        private static String[] pushArrayBatteryMessage = null;

        /**
         * Set by showPush, so it stays null until the first notification is posted, which is why
         * closePush checks it.
         */
        private static NotificationManager mNotificationManager;
        /**
         * count is the number of size requests sent, queueCount the number of callbacks received,
         * and resCache the sum of reported cache bytes; isStartedPush limits each isCache round to
         * one cache notification. isCache resets all four.
         */
        private int queueCount = 0;
        private boolean isStartedPush = false;
        private int count = 0;
        private long resCache = 0;

        public DateTimePushReceiver() {
            super();
        }

        public static void closePush() {
            if (mNotificationManager != null) {
                // Cancels whichever of this receiver's notifications is showing, since they all
                // share id 10.
                mNotificationManager.cancel(10);
            }
        }

        @Override
        public void onReceive(final Context context, Intent intent) {

            if (pushArrayBatterySmallMessage == null) {
                pushArrayBatterySmallMessage = new String[]{
                        context.getResources().getString(R.string.push_message_level_25_1)
                        , context.getResources().getString(R.string.push_message_level_25_2)};
            }

            if (pushArrayCleanCacheMessage == null) {
                pushArrayCleanCacheMessage = new String[]{
                        context.getResources().getString(R.string.push_message_clear_cache_1)
                        , context.getResources().getString(R.string.push_message_clear_cache_2)};
            }

            if (pushArrayBatteryMessage == null) {
                pushArrayBatteryMessage = new String[]{
                        context.getResources().getString(R.string.push_message_kill_process_1)
                        , context.getResources().getString(R.string.push_message_kill_process_2)};
            }


            // Time tick intents carry no battery extras, so level and scale fall back to 0 and
            // levelPercentage stays 0, which the low battery check treats as no reading.
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);

            int levelPercentage = 0;
            // Guards against dividing by zero; level 15 on scale 100 gives 15 percent, and so does
            // 30 on scale 200.
            if (level >= 0 && scale > 0) {
                levelPercentage = (level * 100) / scale;
            }

            // Posts at most once per drop to 20 percent or less: the small battery flag is set
            // here and cleared only by a reading above 20. It also needs a positive start count
            // and the low battery check enabled. While BatterySaverActivity is stored as the open
            // activity, nothing is shown, but the flag is still set.
            if (levelPercentage <= 20 && levelPercentage != 0 && !SharedPreferencesFile.getSmallBattery()) {
                if (SharedPreferencesFile.getCountStart() > 0) {
                    if(SharedPreferencesFile.getCheckLowBattery()) {
                        SharedPreferencesFile.setSmallBattery(true);
                        if(!BatterySaverActivity.class.getSimpleName().equals(SharedPreferencesFile.getCurrentOpenActivityName())) {
                            ModernTracker.getInstance(context).sendEvent(SHOWS_PUSH_SMALL_BATTERY, AnalyticsHelper.constructParams(context));
                            SharedPreferencesFile.setPushActivitySmallBattery(true);
                            showPush(context, pushArrayBatterySmallMessage[AppUtils.getRandomNumber(pushArrayBatterySmallMessage.length)], BatterySaverActivity.class, true);
                        }
                    }
                }
            }

            if (levelPercentage > 20) {
                SharedPreferencesFile.setSmallBattery(false);
            }

            // Once the stored active clean date has passed, the stored cleared cache size, RAM
            // size and clearing flags are reset; writing 0 makes this run once per stored date,
            // because 0 is skipped.
            if (SharedPreferencesFile.getActiveDateClean() <= new Date().getTime() && SharedPreferencesFile.getActiveDateClean() != 0) {
                SharedPreferencesFile.setActiveDateClean(0);
                SharedPreferencesFile.setSizeCacheCleared(0);
                SharedPreferencesFile.setSizeLoadRam(0);
                SharedPreferencesFile.setClearingCache(false);
                SharedPreferencesFile.setExceptionClearingCache(false);
            }


            // The next due time is stored before the check runs, so a check that finds nothing or
            // fails still waits for the next random time instead of repeating on every tick.
            if (SharedPreferencesFile.getStartDate() <= new Date().getTime() && SharedPreferencesFile.getCheckUnnecessaryBackProc()) {
                SharedPreferencesFile.setStartDate(AppUtils.getRandomTime());
                boolean result = isRunnedProcess(context);
                if (result) {
                    SharedPreferencesFile.setPushActivityBattery(true);
                    ModernTracker.getInstance(context).sendEvent(SHOWS_PUSH_KILL_PROCESS, AnalyticsHelper.constructParams(context));
                    showPush(context, pushArrayBatteryMessage[AppUtils.getRandomNumber(pushArrayBatteryMessage.length)], BatterySaverActivity.class, false);
                }
            }


            // isCache returns before any sizes arrive; the notification, if any, comes later from
            // customResiver.
            if (SharedPreferencesFile.getStartDateClean() <= new Date().getTime() && SharedPreferencesFile.getCheckExcessGarbageFiles()) {
                SharedPreferencesFile.setStartDateClean(AppUtils.getRandomTime());
                isCache(context);
            }
        }

        /**
         * Called under the receiver's lock from each size callback. It posts only on the callback
         * that makes the received count equal the sent count, and only if the total reached 50 MB
         * (52,428,800 bytes). For example, three apps with 20, 25 and 10 MB reach 55 MB on the
         * third callback and post once.
         */
        private void customResiver(Context context, long state) {

            resCache = resCache + state;

            if (count == queueCount && resCache >= 50 * 1024 * 1024 && !isStartedPush) {
                isStartedPush = true;
                SharedPreferencesFile.setPushActivityCache(true);
                ModernTracker.getInstance(context).sendEvent(SHOWS_PUSH_CLEAN_CACHE, AnalyticsHelper.constructParams(context));
                // The chosen message is a format string that takes the readable total size as its
                // argument.
                showPush(context, String.format(pushArrayCleanCacheMessage[AppUtils.getRandomNumber(pushArrayCleanCacheMessage.length)], AppUtils.formatSizeApp(resCache)), ClearingCacheActivity.class, false);
            }
        }

        /**
         * Resets the counters, then requests sizes for every launchable, non-system app other than
         * this one. Results arrive asynchronously in onGetStatsCompleted, which takes this
         * receiver's lock, so they are counted one at a time and only after all requests are sent.
         */
        private synchronized void isCache(final Context context) {

            // Resetting first makes this round's callbacks count from zero and allows one new
            // notification.
            isStartedPush = false;
            queueCount = 0;
            resCache = 0;
            count = 0;

            final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            try {
                // Only apps with a launcher activity are considered. An app with several launcher
                // activities appears once per activity, and a request is sent for each entry.
                List<ResolveInfo> packs = context.getPackageManager().queryIntentActivities(mainIntent, 0);
                for (int i = 0; i < packs.size(); i++) {
                    ResolveInfo resolveInfo = packs.get(i);
                    final String packageName = resolveInfo.activityInfo.applicationInfo.packageName;
                    if (!AppUtils.isSystemPackage(resolveInfo)) {

                        PackageManager packageManager = context.getPackageManager();
                        if (!TextUtils.isEmpty(packageName) && !packageName.equals("booster.cleaner.optimizer")) {

                            // Incremented per request so customResiver knows how many callbacks to
                            // wait for.
                            count++;

                            // getPackageSizeInfo is a hidden API, so it is called through reflection
                            Method getPackageSizeInfo = packageManager.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);

                            getPackageSizeInfo.invoke(packageManager, packageName, new IPackageStatsObserver.Stub() {

                                @Override
                                public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) throws RemoteException {
                                    synchronized (DateTimePushReceiver.this) {
                                        queueCount++;
                                        // Internal and external cache sizes, both in bytes, are
                                        // added to the running total.
                                        customResiver(context, pStats.cacheSize + pStats.externalCacheSize);
                                    }
                                }
                            });
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure, such as the reflected method being absent, ends the loop; requests
                // already sent still call back.
                Log.e("exception_cleaner", Log.getStackTraceString(e));
            }
        }

        /**
         * Returns true for the first running process that is its package's main process, is not
         * this app, shows more data memory than swapped memory in its status file, and belongs to
         * a non-system app. Returns false if none qualify. An error on one process is logged and
         * the scan moves on.
         */
        private boolean isRunnedProcess(final Context context) {

            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> runningProcesses = activityManager.getRunningAppProcesses();

            for (ActivityManager.RunningAppProcessInfo runningTaskInfo : runningProcesses) {
                RandomAccessFile reader = null;
                try {
                    String packageName = runningTaskInfo.processName;

                    // Only a process whose name equals the first package in its list is checked,
                    // so separately named extra processes of an app are skipped.
                    if (packageName.equals(runningTaskInfo.pkgList[0])) {

                        if (!packageName.equals("booster.cleaner.optimizer")) {

                            int Vmdata = 0;
                            int Vmswap = 0;

                            // Reads VmData and VmSwap from the process status; stops at the VmSwap line or the end of the file
                            reader = new RandomAccessFile("/proc/" + runningTaskInfo.pid + "/status", "r");
                            String load;

                            while (true) {
                                if ((load = reader.readLine()) != null) {
                                    if (load.contains("VmData:")) {
                                        // Takes the text between the first space and "kB"; a line
                                        // like "VmData:   1234 kB" yields 1234.
                                        String strVmdata = load.substring(load.indexOf(" ") + 1, load.indexOf("kB"));
                                        Vmdata = Integer.parseInt(strVmdata.trim());
                                    }
                                    if (!load.contains("VmSwap:")) {
                                        continue;
                                    }
                                    String strVmswap = load.substring(load.indexOf(" ") + 1, load.indexOf("kB"));
                                    Vmswap = Integer.parseInt(strVmswap.trim());
                                }


                                // Both values are in kB; VmData 5000 with VmSwap 1000 passes,
                                // while a process with no VmData line keeps 0 and fails. Without a
                                // VmSwap line, swap stays 0.
                                if (Vmdata > 0 && (Vmdata - Vmswap) > 0) {
                                    ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(packageName, 0);

                                    if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                                        return true;
                                    }
                                }
                                // Whether or not the process qualified, the loop ends after one
                                // evaluation and the scan goes on to the next process.
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e("exception_cleaner", Log.getStackTraceString(e));
                } finally {
                    // The status file is closed on every way out of the loop body.
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            Log.e("exception_cleaner", Log.getStackTraceString(e));
                        }
                    }
                }
            }

            return false;
        }

        /**
         * Tapping the notification sends a broadcast whose action names the case. These actions
         * are the ones TransitionPushReceiver handles: it cancels this notification and opens the
         * matching screen.
         */
        private void showPush(final Context context, String text, Class aClass, boolean batterySmallFlag) {

            mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent resultIntent = new Intent(context, aClass);
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addNextIntent(resultIntent);

            Intent intent = null;
            // batterySmallFlag only matters for BatterySaverActivity, where it picks the low
            // battery action over the process action.
            if (aClass.getSimpleName().equals("BatterySaverActivity")) {
                if (batterySmallFlag) {
                    intent = new Intent("android.intent.DATE_BATTERY_SMALL");
                } else {
                    intent = new Intent("android.intent.DATE_BATTERY");
                }
            } else if (aClass.getSimpleName().equals("ClearingCacheActivity")) {
                intent = new Intent("android.intent.DATE_CLEARING_CACHE");
            }

            // With request code 0 and FLAG_UPDATE_CURRENT, each of the three actions still gets
            // its own PendingIntent, because intents with different actions are not equal.
            PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.metla)
                    .setContentTitle("Just Cleaner")
                    .setContentText(text);

            mBuilder.setContentIntent(pIntent);

            // The fixed id 10 makes each new notification replace this receiver's previous one and
            // lets closePush cancel it.
            mNotificationManager.notify(10, mBuilder.build());
        }
    }
}
