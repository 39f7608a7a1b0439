/*
 * Sets up app-wide state when the process starts: an analytics SDK, the preference store and the
 * image loader. It seeds preferences on first launch, counts launches, starts the date-time and
 * battery-level services, and clears a finished clean. Preferences must be initialised before any
 * SharedPreferencesFile getter or setter runs, which the order in onCreate keeps.
 */
package booster.cleaner.optimizer;

import android.content.Context;
import android.content.Intent;
import android.support.multidex.MultiDexApplication;

import booster.cleaner.optimizer.dialogs.SettingsDialog;
import booster.cleaner.optimizer.receivers.BatteryLevelService;
import booster.cleaner.optimizer.receivers.DateTimeService;
import booster.cleaner.optimizer.utils.AppUtils;
import booster.cleaner.optimizer.utils.SharedPreferencesFile;

import com.inappertising.ads.utils.D;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.tapreason.sdk.TapReason;

import java.lang.ref.WeakReference;
import java.util.Date;

public class CleanerApplication extends MultiDexApplication {

    private static final String APP_ID = "YOUR_TAPREASON_APP_ID";
    private static final String APPLICATION_KEY = "YOUR_TAPREASON_APP_KEY";

    /**
     * Configures the shared ImageLoader: a 50 MB disk cache (50 * 1024 * 1024 bytes) with
     * MD5-hashed file names, one cached size per image in memory, and last-in-first-out order so
     * the newest requests load first.
     */
    public static void initImageLoader(Context context) {
        final ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPriority(3).denyCacheImageMultipleSizesInMemory().diskCacheFileNameGenerator(new Md5FileNameGenerator()).diskCacheSize(50 * 1024 * 1024).tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs().build();
        ImageLoader.getInstance().init(config);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        TapReason.init(APP_ID, APPLICATION_KEY, new WeakReference<>(getApplicationContext()), "Just Cleaner");
        SharedPreferencesFile.initSharedReferences(this);
        initImageLoader(getApplicationContext());
        // A count of -1 marks a first run, so the seed values are written only then; the increment
        // below makes it 0, and later launches never see -1 again.
        if (SharedPreferencesFile.getCountStart() == -1) {
            SharedPreferencesFile.setSizeCacheCleared(0L);
            SharedPreferencesFile.setStartDate(AppUtils.getRandomTime());
            SharedPreferencesFile.setStartDateClean(AppUtils.getRandomTime());
        }
        SharedPreferencesFile.setCountStart(SharedPreferencesFile.getCountStart() + 1);
        startService(new Intent(this, DateTimeService.class));
        // The ComponentName returned for the battery service is handed to SettingsDialog.
        SettingsDialog.setComponentName(startService(new Intent(getApplicationContext(), BatteryLevelService.class)));
        // A non-zero clean time that has already passed ends the stored clean: its time, RAM
        // figure and cache-clearing flags are reset. Zero means no clean is pending.
        if (SharedPreferencesFile.getActiveDateClean() <= new Date().getTime() && SharedPreferencesFile.getActiveDateClean() != 0) {
            SharedPreferencesFile.setActiveDateClean(0L);
            SharedPreferencesFile.setSizeLoadRam(0.0f);
            SharedPreferencesFile.setClearingCache(false);
            SharedPreferencesFile.setExceptionClearingCache(false);
        }
        // The RAM figure is reset on every launch, whatever the branch above did.
        SharedPreferencesFile.setSizeLoadRam(0.0f);
        D.setDebug(true, "w4ty6e");
    }
}
