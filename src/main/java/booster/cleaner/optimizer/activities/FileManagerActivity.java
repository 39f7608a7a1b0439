/*
 * Lists the launchable apps that are not system packages, leaving out this app's own package, and
 * shows them in a tabbed pager after a loading animation. A background HandlerThread scans the
 * package manager, fills the static appInfosAM list, and then asks the platform for each app's
 * storage size. Each size callback or failed request increments countIteration; the pager is built
 * on the UI thread once that count equals the list size. onCreate reuses the static list when it
 * is non-empty and the install receiver's flag is clear. Otherwise it rescans. Each opening also
 * counts toward an every-third-start fullscreen ad.
 */
package booster.cleaner.optimizer.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.RemoteException;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import booster.cleaner.optimizer.R;
import booster.cleaner.optimizer.adapters.ManagerFilePagerAdapter;
import booster.cleaner.optimizer.models.AppInfoAM;
import booster.cleaner.optimizer.receivers.AppInstallingReceiver;
import booster.cleaner.optimizer.utils.AppUtils;
import booster.cleaner.optimizer.utils.CrashReportHandler;
import booster.cleaner.optimizer.utils.HelperFullScreen;
import booster.cleaner.optimizer.utils.SharedPreferencesFile;

import com.inappertising.ads.SDKManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FileManagerActivity extends BaseActivity {

    private ImageView loadingAppManager;
    private ViewPager managerFilePager;
    private TabLayout tabLayout;
    /**
     * Static, so the list outlives the activity and lets a later onCreate skip the scan. Each scan
     * pass assigns a new list when it starts, so the field can point at a list that is still being
     * filled.
     */
    public static List<AppInfoAM> appInfosAM;
    private AnimationDrawable animationDrawable;
    /**
     * Number of size requests of the current pass that have ended, either by a callback or by a
     * failed reflective call. It is compared with the pass's list size to decide when to show the
     * pager.
     */
    private int countIteration = 0;
    /**
     * Static and overwritten on each scan with the looper of the newest scan thread; onDestroy
     * quits only that looper.
     */
    private static Handler handler;
    private Runnable runnable;


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CrashReportHandler.attach(this);
        setContentView(R.layout.activity_manager_file);

        final Toolbar toolbar = findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        setTitle(getString(R.string.label_apps_manager));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        initView();
        showFullscreenAd();

        loadingAppManager.setVisibility(View.VISIBLE);

        // Loading apps
        loadingAppManager.setBackgroundResource(R.drawable.animation_loading_splash);
        // The cast works only because the drawable set just above is an animation list; any other
        // background type would throw here.
        animationDrawable = (AnimationDrawable) loadingAppManager.getBackground();
        animationDrawable.start();

        // The preferences must be initialised before the setters below, which clear any previously
        // selected app.
        SharedPreferencesFile.initSharedReferences(this);
        SharedPreferencesFile.setVariableAppPackageName("");
        SharedPreferencesFile.setNumberVariableApp(-1);

        // A new pass counts size replies from zero; a count left over would make the completion
        // check miss or fire early.
        countIteration = 0;

        // An empty cached list counts as missing, so a device with no user apps rescans on every
        // opening.
        if (appInfosAM == null || appInfosAM.size() == 0 || AppInstallingReceiver.isFlagInstallDelete()) {
            loadingAppManager.setVisibility(View.VISIBLE);
            getInstalledApps(FileManagerActivity.this);
        } else {
            showManagerFilePager();
        }
    }

    private void showManagerFilePager() {
        // Clearing the flag makes the next onCreate reuse the list until the receiver sets it
        // again.
        AppInstallingReceiver.setFlagInstallDelete(false);
        loadingAppManager.setVisibility(View.GONE);
        managerFilePager.setAdapter(new ManagerFilePagerAdapter(getSupportFragmentManager(), FileManagerActivity.this));
        managerFilePager.setVisibility(View.VISIBLE);
        tabLayout.setupWithViewPager(managerFilePager);
        tabLayout.setVisibility(View.VISIBLE);
        // Keeps up to four pages on each side of the current one alive, so switching tabs does not
        // rebuild them.
        managerFilePager.setOffscreenPageLimit(4);
    }

    private void showFullscreenAd() {
        // The counter grows on every onCreate, and the ad fires on the 3rd, 6th, 9th start and so
        // on. For example, a stored 5 becomes 6, and 6 % 3 == 0, so the ad shows if
        // HelperFullScreen.isFullScreen is true. That flag is then cleared, so later multiples of
        // three show nothing until other code sets it again.
        SharedPreferencesFile.setCountStartedAppManager(SharedPreferencesFile.getCountStartedAppManager() + 1);
        if (SharedPreferencesFile.getCountStartedAppManager() % 3 == 0 && HelperFullScreen.isFullScreen) {
            HelperFullScreen.isFullScreen = false;
            SDKManager.get().showFullscreenAd(this);

        }
    }

    private void initView() {
        loadingAppManager = findViewById(R.id.loading_apps_manager);
        managerFilePager = findViewById(R.id.manager_file_pager);
        // The activity itself is the click listener for the menu icon.
        findViewById(R.id.icon_menu).setOnClickListener(this);
        tabLayout = findViewById(R.id.tabLayout);
    }


    /**
     * Each call starts a new thread and replaces the static handler. It returns at once; the list
     * and the pager appear later through the posted task.
     */
    @SuppressLint("NewApi")
    public void getInstalledApps(Context context) {

        // The package queries, icons and size requests run on a thread of their own after the
        // 200 ms delay, so the loading animation goes on; the pager is shown on the UI thread.
        HandlerThread appsThread = new HandlerThread("apps_manager");
        appsThread.start();
        handler = new Handler(appsThread.getLooper());
        final Runnable showPager = new Runnable() {
            @Override
            public void run() {
                showManagerFilePager();
            }
        };
        runnable = new Runnable() {
            @SuppressLint("NewApi")
            @Override
            public void run() {
                // A new list replaces the old one before querying.
                appInfosAM = new ArrayList<>();
                Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
                mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

                // An app with several launcher activities yields one entry per activity, and each
                // entry is listed separately.
                List<ResolveInfo> packs = context.getPackageManager().queryIntentActivities(mainIntent, 0);
                for (int i = 0; i < packs.size(); i++) {
                    try {
                        ResolveInfo resolveInfo = packs.get(i);
                        String packageName = resolveInfo.activityInfo.applicationInfo.packageName;
                        // Packages that AppUtils reports as system packages are skipped, as is
                        // this app's own package.
                        if (!AppUtils.isSystemPackage(resolveInfo) && !packageName.equals("booster.cleaner.optimizer")) {
                            PackageManager packageManager = context.getPackageManager();
                            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
                            PackageInfo packageInfo = packageManager.getPackageInfo(packageName,
                                    PackageManager.GET_PERMISSIONS);

                            AppInfoAM appInfoAM = new AppInfoAM();
                            // firstInstallTime is in milliseconds since the epoch, which Date
                            // takes directly.
                            appInfoAM.setDateInstall(new Date(packageInfo.firstInstallTime));
                            appInfoAM.setPackageName(packageName);

                            appInfoAM.setIconApp(resolveInfo.activityInfo.loadIcon(context.getPackageManager()));

                            appInfoAM.setPublicSourceDir(applicationInfo.publicSourceDir);

                            appInfoAM.setInstallLocation(packageInfo.installLocation);

                            String title = (String) ((applicationInfo != null) ?
                                    packageManager.getApplicationLabel(applicationInfo)
                                    : "");
                            appInfoAM.setNameApp(title);
                            appInfoAM.setCheck(false);
                            appInfosAM.add(appInfoAM);
                        }
                    } catch (Exception ex) {
                        // A package that fails, e.g. one removed during the scan, is left out;
                        // the others are still listed.
                        Log.e("exception_cleaner", Log.getStackTraceString(ex));
                    }
                }

                // With no user app no size is reported, so the empty tabs are shown at once.
                if (appInfosAM.isEmpty()) {
                    // No return follows; the size loop then runs zero times, so showPager is
                    // posted exactly once.
                    runOnUiThread(showPager);
                }
                // The callbacks of this pass index and count its own list, even once a later pass
                // has replaced appInfosAM.
                final List<AppInfoAM> apps = appInfosAM;
                for (int i = 0; i < apps.size(); i++) {
                    try {
                        // Looked up by reflection on the runtime class; if lookup or invoke
                        // throws, the catch below counts that package as reported.
                        Method getPackageSizeInfo = context.getPackageManager().getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
                        // The index is copied to a final local so the anonymous callback writes
                        // the size into the matching list entry.
                        final int finalI = i;
                        // The observer is called back on a binder thread, not on the scan thread
                        // or the UI thread.
                        getPackageSizeInfo.invoke(context.getPackageManager(), apps.get(i).getPackageName(), new IPackageStatsObserver.Stub() {
                            @Override
                            public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) throws RemoteException {

                                // Each total adds internal and external parts. Example: cache 2 MB
                                // + external cache 1 MB = 3 MB, data 4 MB + 0, code 10 MB + 0, so
                                // totalSize is 17 MB.
                                long cacheSize = pStats.cacheSize + pStats.externalCacheSize;
                                long dataSize = pStats.dataSize + pStats.externalDataSize;
                                long codeSize = pStats.codeSize + pStats.externalCodeSize;
                                long totalSize = cacheSize + dataSize + codeSize;

                                // Callbacks can arrive concurrently, so the writes to the list
                                // and the count of finished callbacks are serialized on it; an
                                // empty list is shown before the loop.
                                synchronized (apps) {
                                    apps.get(finalI).setTotalSize(totalSize);
                                    countIteration++;
                                    // Show the pager once every package size has been reported.
                                    // The callback is not on the UI thread, so view changes are
                                    // posted to it.
                                    if (countIteration == apps.size()) {
                                        FileManagerActivity.this.runOnUiThread(showPager);
                                    }
                                }
                            }
                        });
                    } catch (Exception ex) {
                        Log.e("exception_cleaner", Log.getStackTraceString(ex));
                        // No size comes for this package, so it counts as reported without one.
                        synchronized (apps) {
                            // Counting the failure keeps the completion check reachable even when
                            // reflection is unavailable for every package.
                            countIteration++;
                            if (countIteration == apps.size()) {
                                runOnUiThread(showPager);
                            }
                        }
                    }
                }
            }
        };
        handler.postDelayed(runnable, 200);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (animationDrawable != null)
            animationDrawable.stop();

        if (handler != null) {
            handler.removeCallbacksAndMessages(runnable);
            // A null token removes every pending callback and message, including the delayed scan
            // if its 200 ms have not passed. A scan already running is not interrupted.
            handler.removeCallbacksAndMessages(null);
            // The scan's thread ends with the activity.
            handler.getLooper().quitSafely();
        }
    }

    @Override
    protected void onResume() {
        // The activity name is stored before super.onResume, so the stored value reflects this
        // screen whenever BaseActivity's resume logic runs.
        SharedPreferencesFile.setCurrentOpenActivityName(FileManagerActivity.class.getSimpleName());
        super.onResume();
    }
}
