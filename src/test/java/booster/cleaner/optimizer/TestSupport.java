package booster.cleaner.optimizer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ApplicationPackageManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

/**
 * What the tests share: waiting for the app's background work, and installing user apps.
 */
final class TestSupport {

    static final long MB = 1024 * 1024;

    private TestSupport() {
    }

    /** Runs the main looper for that much simulated time. */
    static void run(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** Lets background threads and the main looper work until the condition holds; fails after 15 s. */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("waited 15 s in vain", condition.getAsBoolean());
    }

    /**
     * Hands a package broadcast to the receivers that the manifest registers for its action:
     * Robolectric drops the data scheme of a manifest filter, so such a broadcast never matches.
     */
    static void deliverPackageBroadcast(Intent intent) {
        Application application = RuntimeEnvironment.getApplication();
        for (BroadcastReceiver receiver : shadowOf(application).getReceiversForIntent(intent)) {
            receiver.onReceive(application, intent);
        }
    }

    /** Installs a launchable user app with these sizes and install date. */
    static PackageInfo installApp(String packageName, String label, long cacheSize, long codeSize, long firstInstallTime) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.firstInstallTime = firstInstallTime;
        info.installLocation = PackageInfo.INSTALL_LOCATION_UNSPECIFIED;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        PackageStats stats = new PackageStats(packageName);
        stats.cacheSize = cacheSize;
        stats.codeSize = codeSize;
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(packageManager).addPackage(info, stats);
        shadowOf(packageManager).setApplicationIcon(packageName, new ColorDrawable(0xFF005787));
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = packageName;
        launcher.activityInfo.name = packageName + ".Main";
        launcher.activityInfo.applicationInfo = info.applicationInfo;
        shadowOf(packageManager).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcher);
        return info;
    }

    /** How many receivers of the classes that this class holds are registered now. */
    static long receiversOf(Class<?> owner) {
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(registered -> registered.broadcastReceiver.getClass().getEnclosingClass() == owner).count();
    }

    /** A platform that refuses to tell package sizes, as Android 8 does to an app that targets it. */
    @Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
    public static class ShadowNoPackageSizes extends ShadowApplicationPackageManager {
        @Implementation
        @Override
        protected void getPackageSizeInfoAsUser(String packageName, int userId,
                @ClassName("android.content.pm.IPackageStatsObserver") Object observer) {
            throw new UnsupportedOperationException("no package sizes");
        }
    }
}
