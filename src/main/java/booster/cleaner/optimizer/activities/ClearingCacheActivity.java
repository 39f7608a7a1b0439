/*
 * Lists the apps that hold cache, lets the user choose which to clear, clears them and then plays
 * a countdown before the activity closes. onCreate either shows the all-clear screen, when
 * preferences record a finished clean, or starts a background scan through
 * AppUtils.getInstalledApps with this activity as its IAppInfo listener. updateProgress adds up
 * the sizes that come back, and nextActivity then builds the rows. Four values are kept in step by
 * the checkbox handlers, the clear button and checkClearCacheApp: the device total, the selected
 * size, the row count and the checked count. Tapping a row stores its package in preferences and
 * keeps the row view, so that onResume can check that package again.
 */
package booster.cleaner.optimizer.activities;

import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.RemoteException;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import booster.cleaner.optimizer.R;
import booster.cleaner.optimizer.analytics.AnalyticsHelper;
import booster.cleaner.optimizer.dialogs.DialogUtils;
import booster.cleaner.optimizer.interfaces.IAppInfo;
import booster.cleaner.optimizer.models.AppInfo;
import booster.cleaner.optimizer.utils.AppUtils;
import booster.cleaner.optimizer.utils.ConnectivityHelper;
import booster.cleaner.optimizer.utils.CrashReportHandler;
import booster.cleaner.optimizer.utils.EventConstants;
import booster.cleaner.optimizer.utils.HelperFullScreen;
import booster.cleaner.optimizer.utils.SharedPreferencesFile;

import com.inappertising.ads.SDKManager;
import com.inappertising.ads.tracking.ModernTracker;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ClearingCacheActivity extends BaseActivity implements View.OnClickListener, IAppInfo, EventConstants {

    private Toolbar toolbar;
    /**
     * Apps whose cache plus external cache is above zero, in the same order as the rows added to
     * listApp.
     */
    private List<AppInfo> listAppCache;
    /**
     * Bytes currently selected for clearing. The scan sets it to the device total, and each
     * checkbox change adds or subtracts a row's size.
     */
    private long resultSizeCache;
    /**
     * Number of countdown ticks run so far, used to shrink the animated size by one percent per
     * tick.
     */
    private int countTick = 0;
    private boolean isFinishMetod = false;
    private TextView totalSizeCacheView;
    private LinearLayout listApp;
    private TextView totalSizeAppCache;
    private LayoutInflater inflater;
    private LinearLayout footerLayoutNavigation;
    private Button clearJunk;
    private LinearLayout layoutUnnecessaryCache;
    private CheckBox unnecessaryCheck;
    private CheckBox globalCheckSystem;
    private CardView cardSystemCache;
    private TextView unnecessarySizeCacheText;
    private ImageView arrowIcon;
    private TextView systemSizeCache;
    private LinearLayout layoutListSystemCache;
    private LinearLayout layoutSystemCache;
    /**
     * countCheckApp counts the checked rows and countApp counts the rows still shown; the master
     * checkboxes and the clear button compare the two.
     */
    private int countCheckApp = 0;
    private int countApp = 0;
    private TextView labelAllClear;
    /**
     * Row the user opened to clear by hand. It is static, so it is still set when onResume runs
     * after the user comes back, and onDestroy drops it.
     */
    private static View clearViewCache;
    private CountDownTimer timerAnimation;
    private ImageView loadingAppManager;
    private AnimationDrawable animationDrawable;
    private Future longRunningTaskFuture;
    private Runnable runnable;
    private AppBarLayout appBarLayout;
    /**
     * Sum of cache bytes over the scanned apps. It is zero until updateProgress adds sizes, and
     * clearing lowers it.
     */
    private long totalSizeCacheDevice;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.clearing_cache);

        // crash reporting attach
        CrashReportHandler.attach(this);

        setSupportActionBar(findViewById(R.id.my_awesome_toolbar));
        getSupportActionBar().setHomeButtonEnabled(true);
        setTitle(getString(R.string.label_standart_junk));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        SharedPreferencesFile.initSharedReferences(this);
        if (SharedPreferencesFile.getPushActivityCache()) {
            ModernTracker.getInstance(this).sendEvent(PUSH_SHOWS_ACTIVITY_CACHE, AnalyticsHelper.constructParams(this));
        }

        initViewElement();

        // fullscreen ads
        showFullscreenAd();

        // A size of 0 falls in the first band, so the toolbar starts in the blue used for small
        // caches.
        colorLoadingCache(0);

        // The total is still zero here because no scan has run yet, so only the stored clearing
        // flag decides which branch runs.
        if (totalSizeCacheDevice <= 0 && SharedPreferencesFile.isClearingCache()) {
            workTotalCache();
        }
        else {
            // get data with task in background
            ExecutorService threadPoolExecutor = Executors.newSingleThreadExecutor();
            runnable = new Runnable() {
                @Override
                public void run() {
                    // Runs on the executor thread, so any view work it triggers has to come back
                    // through updateProgress and nextActivity, which post to the UI thread.
                    AppUtils.getInstalledApps(ClearingCacheActivity.this, ClearingCacheActivity.this, totalSizeAppCache);
                }
            };

            longRunningTaskFuture = threadPoolExecutor.submit(runnable);
            // The executor's thread ends once the scan has run.
            threadPoolExecutor.shutdown();

            // The looping splash animation stays up until loadingDataView hides it.
            loadingAppManager = findViewById(R.id.loading_apps_manager);
            loadingAppManager.setBackgroundResource(R.drawable.animation_loading_splash);
            animationDrawable = (AnimationDrawable) loadingAppManager.getBackground();
            animationDrawable.start();
            loadingAppManager.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Counts every opening of this screen in preferences and shows an ad on every third one, if
     * HelperFullScreen.isFullScreen allows it. For example, when the counter moves from 2 to 3, 3
     * % 3 is 0 and the ad shows; the flag is then cleared, so no further ad shows until something
     * sets it again.
     */
    private void showFullscreenAd() {
        SharedPreferencesFile.setCountStartedScanCache(SharedPreferencesFile.getCountStartedScanCache() + 1);
        if (SharedPreferencesFile.getCountStartedScanCache() % 3 == 0 && HelperFullScreen.isFullScreen) {
            HelperFullScreen.isFullScreen = false;
            SDKManager.get().showFullscreenAd(this);
        }
    }

    private void initViewElement() {
        clearJunk = findViewById(R.id.clear_junk);
        toolbar = findViewById(R.id.my_awesome_toolbar);
        appBarLayout = findViewById(R.id.appBar);
        footerLayoutNavigation = findViewById(R.id.footer_layout_navigation);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        listApp = findViewById(R.id.list_app);
        totalSizeAppCache = findViewById(R.id.total_size_app_cache);
        totalSizeCacheView = findViewById(R.id.total_size_cache_device);
        layoutUnnecessaryCache = findViewById(R.id.layout_unnecessary_cache);
        cardSystemCache = findViewById(R.id.card_system_cache);
        globalCheckSystem = findViewById(R.id.global_check_system);
        unnecessaryCheck = findViewById(R.id.unnecessary_check);
        unnecessarySizeCacheText = findViewById(R.id.unnecessary_size_cache);
        systemSizeCache = findViewById(R.id.system_size_cache);
        arrowIcon = findViewById(R.id.arrow_icon);
        layoutListSystemCache = findViewById(R.id.layout_list_system_cache);
        layoutSystemCache = findViewById(R.id.layout_system_cache);
        labelAllClear = findViewById(R.id.label_all_is_clear);
    }

    /**
     * Called once the scan has finished with a total above zero. It replaces the loader with the
     * row list and wires the click handlers only at this point, so nothing can be pressed before
     * the rows exist.
     */
    private void loadingDataView() {
        loadingAppManager.setVisibility(View.GONE);
        animationDrawable.stop();

        //Scan Application on Cache
        scanAppCache();
        // Recolours the bar by the final total, because scanAppCache does not change it.
        colorLoadingCache(totalSizeCacheDevice);

        footerLayoutNavigation.setVisibility(View.VISIBLE);
        findViewById(R.id.header).setVisibility(View.VISIBLE);

        globalCheckSystem.setOnClickListener(this);
        unnecessaryCheck.setOnClickListener(this);
        layoutUnnecessaryCache.setVisibility(View.VISIBLE);
        findViewById(R.id.icon_menu).setOnClickListener(this);
        cardSystemCache.setVisibility(View.VISIBLE);
        // rounded background for the clear button
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(10);
        drawable.setColor(Color.parseColor("#288723"));
        clearJunk.setBackgroundDrawable(drawable);
        clearJunk.setOnClickListener(this);
        clearJunk.setVisibility(View.VISIBLE);
        layoutUnnecessaryCache.setOnClickListener(this);
        layoutSystemCache.setOnClickListener(this);

        totalSizeCacheView.setText(AppUtils.formatSizeApp(totalSizeCacheDevice));
        // All three size labels start with the same text because every row starts checked.
        unnecessarySizeCacheText.setText(totalSizeCacheView.getText());
        systemSizeCache.setText(totalSizeCacheView.getText());
    }

    /**
     * Chooses the bar colour by byte bands: under 41943040 (40 × 1048576), under 104857600 (100 ×
     * 1048576), under 157286400 (150 × 1048576), and at or above that. For example, 60 × 1048576
     * bytes gives the second colour. A negative value fails the first test and lands in the second
     * band.
     */
    private void colorLoadingCache(long totalSizeCacheDevice) {
        if ((totalSizeCacheDevice >= 0) && (totalSizeCacheDevice < 41943040L)) {
            toolbar.setBackgroundColor(Color.parseColor("#005787"));
            appBarLayout.setBackgroundColor(Color.parseColor("#005787"));
        }
        else if ((totalSizeCacheDevice < 104857600L)) {
            toolbar.setBackgroundColor(Color.parseColor("#288723"));
            appBarLayout.setBackgroundColor(Color.parseColor("#288723"));
        }
        else if ((totalSizeCacheDevice < 157286400L)) {
            toolbar.setBackgroundColor(Color.parseColor("#C98A0D"));
            appBarLayout.setBackgroundColor(Color.parseColor("#C98A0D"));
        }
        else if (totalSizeCacheDevice >= 157286400L) {
            toolbar.setBackgroundColor(Color.parseColor("#9E2F26"));
            appBarLayout.setBackgroundColor(Color.parseColor("#9E2F26"));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_unnecessary_cache:
                // Expands or collapses the system cache card and flips the arrow to match.
                if (cardSystemCache.getVisibility() == View.GONE) {
                    cardSystemCache.setVisibility(View.VISIBLE);
                    arrowIcon.setImageDrawable(getResources().getDrawable(R.drawable.arrow_top));
                }
                else {
                    cardSystemCache.setVisibility(View.GONE);
                    arrowIcon.setImageDrawable(getResources().getDrawable(R.drawable.arrow_bottom));
                }
                break;
            case R.id.unnecessary_check:
                // Each master checkbox mirrors the other one, then pushes its state to every row.
                globalCheckSystem.setChecked(((CheckBox) v).isChecked());
                syncCheckBoxNested(((CheckBox) v).isChecked());
                break;
            case R.id.layout_system_cache:
                if (layoutListSystemCache.getVisibility() == View.GONE) {
                    layoutListSystemCache.setVisibility(View.VISIBLE);
                }
                else {
                    layoutListSystemCache.setVisibility(View.GONE);
                }
                break;
            case R.id.global_check_system:
                unnecessaryCheck.setChecked(((CheckBox) v).isChecked());
                syncCheckBoxNested(((CheckBox) v).isChecked());
                break;
            case R.id.clear_junk:
                // Does nothing unless at least one row exists and at least one is checked.
                if (countApp > 0 && countCheckApp > 0) {
                    for (final AppInfo appInfo : listAppCache) {
                        try {
                            // A row's view is set to null once it has been cleared, so rows
                            // handled earlier are skipped here.
                            if (appInfo != null && appInfo.getView() != null && appInfo.getView().getVisibility() == View.VISIBLE && appInfo.isCheckApp()) {
                                AppUtils.deleteCache(ClearingCacheActivity.this, appInfo);
                                // Subtracts the cache size recorded at scan time, not a fresh
                                // reading.
                                totalSizeCacheDevice -= appInfo.getPackageStats().cacheSize + appInfo.getPackageStats().externalCacheSize;
                                totalSizeCacheView.setText(AppUtils.formatSizeApp(totalSizeCacheDevice));
                                unnecessarySizeCacheText.setText(AppUtils.formatSizeApp(totalSizeCacheDevice));
                                systemSizeCache.setText(AppUtils.formatSizeApp(totalSizeCacheDevice));
                                appInfo.getView().setVisibility(View.GONE);
                                appInfo.setView(null);
                                appInfo.setCheckApp(false);
                            }
                        }
                        catch (Exception e) {
                            Log.e("exception_cleaner", Log.getStackTraceString(e));
                        }
                    }//close for each user application
                    // The clean counts as complete only when every row was checked. The next clean
                    // is then allowed one hour from now.
                    if (countApp == countCheckApp) {
                        totalSizeCacheDevice = 0;
                        SharedPreferencesFile.setClearingCache(true);
                        SharedPreferencesFile.setActiveDateClean(new Date().getTime() + AlarmManager.INTERVAL_HOUR);
                    }
                    startAnimationCleanCache();
                    if (listAppCache != null && listAppCache.size() > 0) {
                        // The rate dialog appears on every third counted clean (3, 6, ...) but
                        // never at a count of 0, and only while the rate flag is unset.
                        if (!SharedPreferencesFile.getRateUsFlag() && SharedPreferencesFile.getCountRateUs() % 3 == 0 && SharedPreferencesFile.getCountRateUs() != 0) {
                            DialogUtils.likeDialog(ClearingCacheActivity.this);
                        }
                        SharedPreferencesFile.setCountRateUs(SharedPreferencesFile.getCountRateUs() + 1);
                    }// close if list Application Cache not null or list size 0
                }//close if List Application not null or Count check application >0
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * Builds one list row for an app. The checkbox keeps the selected size and the checked count
     * in step, and tapping the row hands the app over for clearing by hand.
     */
    private View buildListJunk(final AppInfo appInfo, PackageStats packageStats, final long currentCacheApp) {

        final View view = inflater.inflate(R.layout.item_cache_app, null);
        final TextView nameApp = view.findViewById(R.id.name_app);

        // Reassigns the shared totalSizeAppCache field to this row's size label.
        totalSizeAppCache = view.findViewById(R.id.total_size_app_cache);
        ImageView iconApp = view.findViewById(R.id.icon_app);
        CheckBox checkApp = view.findViewById(R.id.check_app);

        long totalSizeCache = packageStats.cacheSize + packageStats.externalCacheSize;
        totalSizeAppCache.setText(AppUtils.formatSizeApp(totalSizeCache));
        totalSizeAppCache.setVisibility(View.VISIBLE);
        nameApp.setText(appInfo.getNameApp());

        final Drawable currentIcon = appInfo.getIcon();
        iconApp.setImageDrawable(currentIcon);

        checkApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // For example, with 30 MB selected, unchecking a 5 MB row lowers the selection to
                // 25 MB and the checked count by one.
                long size;
                if (((CheckBox) v).isChecked()) {
                    countCheckApp++;
                    size = resultSizeCache + currentCacheApp;
                }
                else {
                    countCheckApp--;
                    size = resultSizeCache - currentCacheApp;
                }
                // Flips the stored flag rather than copying the box state, so it stays correct
                // only while the two start in agreement.
                appInfo.setCheckApp(!appInfo.isCheckApp());
                resultSizeCache = size;
                totalSizeCacheView.setText(AppUtils.formatSizeApp(size));
                unnecessarySizeCacheText.setText(AppUtils.formatSizeApp(size));
                systemSizeCache.setText(AppUtils.formatSizeApp(size));
                syncCheckBoxGlob();
            }
        });

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the package and its size in preferences so that checkClearCacheApp can
                // recognise this app and subtract its size after the user returns.
                String packageNameClearApp = appInfo.getPackageStats().packageName;
                SharedPreferencesFile.setSizeCacheNameApp(appInfo.getPackageStats().cacheSize + appInfo.getPackageStats().externalCacheSize);
                SharedPreferencesFile.setPackageNameClearApp(packageNameClearApp);
                clearViewCache = view;
                AppUtils.transferApp(ClearingCacheActivity.this, packageNameClearApp);
                Toast.makeText(ClearingCacheActivity.this, getString(R.string.label_click_button_clear_cache), Toast.LENGTH_LONG).show();
            }
        });

        return view;
    }

    /**
     * Both master boxes become checked only when every remaining row is checked, and unchecked
     * when fewer are. If the checked count is larger, they are left as they are.
     */
    private void syncCheckBoxGlob() {
        if (countCheckApp == countApp) {
            globalCheckSystem.setChecked(true);
            unnecessaryCheck.setChecked(true);
        }
        else if (countCheckApp < countApp) {
            globalCheckSystem.setChecked(false);
            unnecessaryCheck.setChecked(false);
        }
    }

    private void syncCheckBoxNested(boolean value) {
        // Relies on child i of listApp being the row for listAppCache entry i, which holds because
        // scanAppCache adds both in the same order. Hidden rows are still children and are set
        // too.
        for (int i = 0; i < listApp.getChildCount(); i++) {
            View view = listApp.getChildAt(i);
            ((CheckBox) view.findViewById(R.id.check_app)).setChecked(value);
            listAppCache.get(i).setCheckApp(value);
        }

        // Unchecking everything empties the selection, so the count, the size and all three labels
        // return to zero.
        if (!value) {
            countCheckApp = 0;
            resultSizeCache = 0;
            totalSizeCacheView.setText(AppUtils.formatSizeApp(0));
            unnecessarySizeCacheText.setText(AppUtils.formatSizeApp(0));
            systemSizeCache.setText(AppUtils.formatSizeApp(0));
        }
        else {
            // Every row still shown now counts as checked, and the selected size equals the whole
            // device total.
            countCheckApp = countApp;
            totalSizeCacheView.setText(AppUtils.formatSizeApp(totalSizeCacheDevice));
            unnecessarySizeCacheText.setText(AppUtils.formatSizeApp(totalSizeCacheDevice));
            resultSizeCache = totalSizeCacheDevice;
            systemSizeCache.setText(AppUtils.formatSizeApp(totalSizeCacheDevice));
        }
    }

    /**
     * Asks PackageManager, through its hidden getPackageSizeInfo found by reflection, for the
     * current cache of the app the user opened. If that cache is now zero, the app's stored size
     * is removed from the totals and its row is hidden. If the method cannot be called, the error
     * is only logged and nothing changes.
     */
    private void checkClearCacheApp() {
        try {
            PackageManager packageManager = this.getPackageManager();
            Method methodClearCache = packageManager.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
            methodClearCache.invoke(packageManager, SharedPreferencesFile.getPackageNameClearApp(), new IPackageStatsObserver.Stub() {

                // возвращает результат в колбек для
                // выяснения кэша удаления приложения
                @Override
                public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) throws RemoteException {
                    // The observer may be called off the UI thread, so the view updates below are
                    // posted with runOnUiThread.
                    long totalSizeClearApp = pStats.cacheSize + pStats.externalCacheSize;
                    if ((totalSizeClearApp) == 0 && clearViewCache != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Subtracts the size saved when the row was tapped, since the
                                // fresh reading is already zero.
                                totalSizeCacheDevice = totalSizeCacheDevice - SharedPreferencesFile.getSizeCacheNameApp();
                                totalSizeCacheView.setText(AppUtils.formatSizeApp(totalSizeCacheDevice));
                                unnecessarySizeCacheText.setText(AppUtils.formatSizeApp(totalSizeCacheDevice));
                                systemSizeCache.setText(AppUtils.formatSizeApp(totalSizeCacheDevice));
                                // Only a checked row was counted in countCheckApp and in the
                                // selected size, so they drop only in that case; countApp always
                                // drops because the row is removed.
                                if (((CheckBox) (clearViewCache.findViewById(R.id.check_app))).isChecked()) {
                                    countCheckApp--;
                                    resultSizeCache = resultSizeCache - SharedPreferencesFile.getSizeCacheNameApp();
                                }

                                countApp--;
                                syncCheckBoxGlob();
                                clearViewCache.setVisibility(View.GONE);
                                // Clears the stored package so that later resumes do not check the
                                // same app again.
                                SharedPreferencesFile.setSizeCacheNameApp(0);
                                SharedPreferencesFile.setPackageNameClearApp("");

                                // Once nothing is left on the device, the clean is recorded with a
                                // one-hour wait and the finishing countdown starts.
                                if (totalSizeCacheDevice <= 0) {
                                    SharedPreferencesFile.setClearingCache(true);
                                    SharedPreferencesFile.setActiveDateClean(new Date().getTime() + AlarmManager.INTERVAL_HOUR);
                                    startAnimationCleanCache();
                                }
                            }
                        });
                    }
                }
            });
        }
        catch (Exception e) {
            Log.e("exception_cleaner", Log.getStackTraceString(e));
        }
    }

    /**
     * Switches the screen to the all-clear state by hiding the header and footer, showing the
     * all-clear text and using the dark bar colour.
     */
    private void workTotalCache() {
        footerLayoutNavigation.setVisibility(View.GONE);
        findViewById(R.id.header).setVisibility(View.GONE);
        labelAllClear.setText(getResources().getString(R.string.label_all_is_clear));
        toolbar.setBackgroundColor(Color.parseColor("#1A314A"));
        appBarLayout.setBackgroundColor(Color.parseColor("#1A314A"));
    }

    /**
     * Saves the selected size for the offer wall, then counts the label down from that size over a
     * 4000 ms timer ticking every 25 ms before closing the activity.
     */
    private void startAnimationCleanCache() {
        isFinishMetod = false;

        // set cache size to clear
        SharedPreferencesFile.setSizeCacheCleared(resultSizeCache);
        // formatted cleared size for the offer wall
        SharedPreferencesFile.setValueOfferWall(AppUtils.formatSizeApp(resultSizeCache));

        workTotalCache();
        labelAllClear.setText(AppUtils.formatSizeApp(resultSizeCache));

        countTick = 0;
        timerAnimation = new CountDownTimer(4000, 25) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Each tick removes one percent of the selection. For example, 200 MB shows 200 MB
                // at tick 0, 100 MB at tick 50 and 0 at tick 100, where the all-clear text takes
                // over. Later ticks go negative and keep that text.
                final long resultCache = (resultSizeCache * (100 - countTick) / 100);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (resultCache > 0) {
                            labelAllClear.setText(AppUtils.formatSizeApp(resultCache));
                        }
                        else if (resultCache <= 0) {
                            labelAllClear.setText(getResources().getString(R.string.label_all_is_clear));
                        }
                    }
                });
                countTick++;
            }

            @Override
            public synchronized void onFinish() {
                // The offer wall is shown only when a network connection is available, and the
                // activity finishes either way.
                isFinishMetod = true;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        labelAllClear.setText(getResources().getString(R.string.label_all_is_clear));
                        if (ConnectivityHelper.isInternetConnected(ClearingCacheActivity.this)) {
                            // set type block OfferWall
                            SharedPreferencesFile.setTypeOfferWall("clean_offerwall");
                            showOfferWallGame();
                        }
                        finish();
                    }
                });
                // Resets the selection once the countdown is over.
                resultSizeCache = 0;
            }
        };
        timerAnimation.start();
    }


    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferencesFile.setCurrentOpenActivityName(ClearingCacheActivity.class.getSimpleName());
        // Runs the cache check only when a row was tapped before leaving and its view is still
        // held.
        if (!TextUtils.isEmpty(SharedPreferencesFile.getPackageNameClearApp()) && clearViewCache != null) {
            checkClearCacheApp();
        }
    }

    @Override
    protected void onDestroy() {
        SharedPreferencesFile.setPushActivityCache(false);
        // Cancels the scan future with interruption if a scan was started, and stops the timer and
        // the animation so that neither touches views after destroy.
        if (runnable != null) {
            runnable = null;
            longRunningTaskFuture.cancel(true);
        }
        if (timerAnimation != null) {
            timerAnimation.cancel();
        }
        if (clearViewCache != null) {
            clearViewCache = null;
        }
        if (animationDrawable != null) {
            animationDrawable.stop();
        }
        // Clears the stored package so that a later opening of this screen does not check a stale
        // app.
        SharedPreferencesFile.setPackageNameClearApp("");
        System.gc();
        super.onDestroy();
    }

    @Override
    public void nextActivity() {
        // Called as the listener's completion step, possibly from the scan thread, so the choice
        // between the all-clear screen and the list runs on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (totalSizeCacheDevice <= 0) {
                    workTotalCache();
                }
                else {
                    loadingDataView();
                }
            }
        });
    }

    /**
     * Builds a checked row for each scanned app that has any cache and counts it in both counters.
     * Apps with zero cache get no row.
     */
    private void scanAppCache() {
        listAppCache = new ArrayList<>();
        if (AppUtils.getAppInfos() != null) {
            // The try surrounds the whole loop, so an exception stops the rows that follow it as
            // well as the current one.
            try {
                for (final AppInfo appInfo : AppUtils.getAppInfos()) {
                    PackageStats packageStats = appInfo.getPackageStats();
                    if ((packageStats.cacheSize + packageStats.externalCacheSize) > 0) {
                        listAppCache.add(appInfo);
                        View view = buildListJunk(appInfo, packageStats, packageStats.cacheSize + packageStats.externalCacheSize);
                        appInfo.setView(view);
                        appInfo.setCheckApp(true);
                        listApp.addView(view);
                        countCheckApp++;
                        countApp++;
                    }

                }

            }
            catch (Exception e) {
                Log.e("exception_cleaner", Log.getStackTraceString(e));
            }
        }
    }

    @Override
    public synchronized void updateProgress(final long size) {
        // The sum is updated on the UI thread, so every size addition runs on that one thread in
        // turn.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                totalSizeCacheDevice = totalSizeCacheDevice + size;
                // The selection tracks the running total because every row will start checked.
                resultSizeCache = totalSizeCacheDevice;
                totalSizeCacheView.setVisibility(View.VISIBLE);
                totalSizeCacheView.setText(AppUtils.formatSizeApp(totalSizeCacheDevice));
                colorLoadingCache(totalSizeCacheDevice);
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

    }
}
