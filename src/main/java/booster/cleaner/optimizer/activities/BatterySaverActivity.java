/*
 * Battery-saving screen: shows the battery level, lists running non-system apps with their memory
 * use, and applies the saving steps the user picks. onCreate builds the views and process rows
 * before registering the battery receiver, which recolours the toolbar and button by level while
 * startReceiver is true. Pressing the saving button turns off the chosen radios and settings,
 * kills checked processes, runs a six-second animation and then finishes, opening an offer wall
 * when online. killAppList and the row listeners share one index per listed app, and onDestroy
 * unregisters the receiver and cancels the timer.
 */
package booster.cleaner.optimizer.activities;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.support.design.widget.AppBarLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import booster.cleaner.optimizer.R;
import booster.cleaner.optimizer.analytics.AnalyticsHelper;
import booster.cleaner.optimizer.dialogs.DialogUtils;
import booster.cleaner.optimizer.models.KillApp;
import booster.cleaner.optimizer.utils.AnimationTimer;
import booster.cleaner.optimizer.utils.AppUtils;
import booster.cleaner.optimizer.utils.ConnectivityHelper;
import booster.cleaner.optimizer.utils.CrashReportHandler;
import booster.cleaner.optimizer.utils.EventConstants;
import booster.cleaner.optimizer.utils.HelperFullScreen;
import booster.cleaner.optimizer.utils.SharedPreferencesFile;

import com.inappertising.ads.SDKManager;
import com.inappertising.ads.tracking.ModernTracker;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class BatterySaverActivity extends BaseActivity implements View.OnClickListener, EventConstants {
    private ActivityManager activityManager;
    private AppBarLayout appBarLayout;
    private BroadcastReceiver batteryReceiver;
    private ScrollView bodyNavigation;
    private CheckBox checkBoxNumber0;
    private CheckBox checkBoxNumber1;
    private CheckBox checkBoxNumber2;
    private CheckBox checkBoxNumber3;
    private GradientDrawable drawable;
    private LinearLayout footerLayout;
    private ImageView iconClearingCache;
    /**
     * One entry per listed row, in the order the rows were added; each row's checkbox listener
     * reaches its entry by that position.
     */
    private List<KillApp> killAppList;
    private TextView labelAllClear;
    private int levelBattery;
    private ImageView loadingAppManager;
    private Button reduceBatteryConsumptionBtn;
    /**
     * Gates the receiver's UI updates; once saving starts it is set false, so later broadcasts
     * still update levelBattery but leave the final toolbar colour alone.
     */
    private boolean startReceiver;
    private CountDownTimer timerAnimation;
    private TextView volumeBattery;
    /**
     * Lets the timer's tick handler swap the animation for the result views only once per run.
     */
    private boolean isAnimation = true;

    public void onDismiss(DialogInterface dialog) {
    }

    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * initView must run before receivingTemperature, because the receiver writes to appBarLayout,
     * drawable and the button, which initView creates.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.battery_saver_layout);
        CrashReportHandler.attach(this);
        SharedPreferencesFile.initSharedReferences(this);
        setSupportActionBar(findViewById(R.id.my_awesome_toolbar));
        // The flag is stored before the dialog opens, so the attention dialog appears only on the
        // first visit.
        if (!SharedPreferencesFile.getAttentionProcesses()) {
            SharedPreferencesFile.setAttentionProcesses(true);
            DialogUtils.showAttentionProcesseDialog(this);
        }
        workingEvent();
        initView();
        showFullscreenAd();
        receivingTemperature();
    }

    /**
     * Sends an analytics event for each push that opened this screen; onDestroy clears both flags
     * so later openings are not counted as pushes.
     */
    private void workingEvent() {
        if (SharedPreferencesFile.getPushActivityBattery()) {
            ModernTracker.getInstance(this).sendEvent(PUSH_SHOWS_ACTIVITY_BATTERY, AnalyticsHelper.constructParams(this));
        }
        if (SharedPreferencesFile.getPushActivitySmallBattery()) {
            ModernTracker.getInstance(this).sendEvent(PUSH_SHOWS_ACTIVITY_SMALL_BATTERY, AnalyticsHelper.constructParams(this));
        }
    }

    /**
     * The counter rises on every creation, and an ad is shown on every third one while
     * HelperFullScreen.isFullScreen is true. Example: count 5 becomes 6, 6 % 3 == 0, so the ad
     * shows and the flag is cleared until something sets it again.
     */
    private void showFullscreenAd() {
        SharedPreferencesFile.setCountStartedBatterysaver(SharedPreferencesFile.getCountStartedBatterysaver() + 1);
        if (SharedPreferencesFile.getCountStartedBatterysaver() % 3 == 0 && HelperFullScreen.isFullScreen) {
            HelperFullScreen.isFullScreen = false;
            SDKManager.get().showFullscreenAd(this);
        }
    }

    private void initView() {
        this.labelAllClear = findViewById(R.id.label_all_is_clear);
        this.footerLayout = findViewById(R.id.footer_layout_navigation);
        this.bodyNavigation = findViewById(R.id.body_navigation);
        this.volumeBattery = findViewById(R.id.volume_battery);
        this.iconClearingCache = findViewById(R.id.icon_clearing_cache);
        this.loadingAppManager = findViewById(R.id.loading_apps_manager);
        this.checkBoxNumber0 = findViewById(R.id.check_app_0);
        this.checkBoxNumber1 = findViewById(R.id.check_app_1);
        this.checkBoxNumber2 = findViewById(R.id.check_app_2);
        this.checkBoxNumber3 = findViewById(R.id.check_app_3);
        // The menu icon is handled by this class's onClick, whose default branch passes it to
        // BaseActivity.
        findViewById(R.id.icon_menu).setOnClickListener(this);
        getSupportActionBar().setHomeButtonEnabled(true);
        setTitle(getString(R.string.label_battery_saver));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        findViewById(R.id.header_phone_settings).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Each tap flips the settings body and swaps the arrow icon.
                if (findViewById(R.id.body_phone_settings).getVisibility() == View.GONE) {
                    findViewById(R.id.body_phone_settings).setVisibility(View.VISIBLE);
                    ((ImageView) findViewById(R.id.arrow_icon)).setImageDrawable(getResources().getDrawable(R.drawable.arrow_bottom));
                    return;
                }
                findViewById(R.id.body_phone_settings).setVisibility(View.GONE);
                ((ImageView) findViewById(R.id.arrow_icon)).setImageDrawable(getResources().getDrawable(R.drawable.arrow_top));
            }
        });
        // The help line appears only when a non-empty text was stored; onDestroy resets it to "".
        if (!TextUtils.isEmpty(SharedPreferencesFile.getTextHelpPush())) {
            TextView textHelpPush = findViewById(R.id.help_text);
            textHelpPush.setVisibility(View.VISIBLE);
            textHelpPush.setText(SharedPreferencesFile.getTextHelpPush());
        }
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.appBarLayout = findViewById(R.id.appBar);
        this.volumeBattery = findViewById(R.id.volume_battery);
        this.reduceBatteryConsumptionBtn = findViewById(R.id.reduce_battery_consumption_button);
        // One rounded background shared by the button; the receiver recolours it and reapplies it
        // on each battery change.
        this.drawable = new GradientDrawable();
        this.drawable.setCornerRadius(10.0f);
        this.reduceBatteryConsumptionBtn.setOnClickListener(this);
        this.activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = this.activityManager.getRunningAppProcesses();
        LinearLayout listApp = findViewById(R.id.list_app);
        int position = 0;
        this.killAppList = new ArrayList<>();
        for (final ActivityManager.RunningAppProcessInfo runningTaskInfo : runningProcesses) {
            RandomAccessFile reader = null;
            try {
                final String packageName = runningTaskInfo.processName;
                // Only a process whose name equals its first package is listed, and this app
                // itself is skipped.
                if (packageName.equals(runningTaskInfo.pkgList[0]) && !packageName.equals("booster.cleaner.optimizer")) {
                    // The kernel's per-process status file gives the VmData and VmSwap sizes in
                    // kB.
                    reader = new RandomAccessFile("/proc/" + runningTaskInfo.pid + "/status", "r");
                    int vmData = 0;
                    int vmSwap = 0;
                    // Read the status file until the VmSwap line (or its end), then evaluate once
                    while (true) {
                        String stats = reader.readLine();
                        if (stats != null) {
                            if (stats.contains("VmData:")) {
                                // Takes the text between the first space and "kB" and trims it.
                                // Example: "VmData:   48000 kB" yields 48000.
                                vmData = Integer.parseInt(stats.substring(stats.indexOf(" ") + 1, stats.indexOf("kB")).trim());
                            }
                            // Lines other than VmSwap are skipped; when VmSwap is parsed, or the
                            // file ends with stats null, control falls through to the single check
                            // below.
                            if (!stats.contains("VmSwap:")) {
                                continue;
                            }
                            vmSwap = Integer.parseInt(stats.substring(stats.indexOf(" ") + 1, stats.indexOf("kB")).trim());
                        }
                        // Needs positive VmData that exceeds VmSwap. Example: VmData 50000 and
                        // VmSwap 2000 give 48000 kB, shown as 1024 * 48000 bytes.
                        if (vmData > 0 && vmData - vmSwap > 0) {
                            ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(packageName, 0);
                            // System apps are left out.
                            if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                                final Drawable icon = getPackageManager().getApplicationIcon(packageName);
                                final String title = (String) getPackageManager().getApplicationLabel(applicationInfo);
                                final View view = inflater.inflate(R.layout.item_kill_process, null);
                                // i is this row's index in killAppList; position rises only when a
                                // row is added, so the two stay aligned even when processes are
                                // skipped.
                                final int i = position;
                                view.findViewById(R.id.check_kill).setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        // Toggles the entry's kill flag; entries start checked, as
                                        // the constructor call below shows.
                                        killAppList.get(i).setCheck(!killAppList.get(i).isCheck());
                                    }
                                });
                                TextView nameApp = view.findViewById(R.id.name_app);
                                TextView totalSizeAppCache = view.findViewById(R.id.total_size_app_cache);
                                ImageView iconApp = view.findViewById(R.id.icon_app);
                                totalSizeAppCache.setText(AppUtils.formatSizeApp(1024L * (vmData - vmSwap)));
                                totalSizeAppCache.setVisibility(View.VISIBLE);
                                nameApp.setText(title);
                                iconApp.setImageDrawable(icon);
                                view.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        // Tapping the row itself opens a kill dialog for this pid
                                        // and package.
                                        DialogUtils.killProcessDialog(BatterySaverActivity.this, view, activityManager, runningTaskInfo.pid, packageName, title);
                                    }
                                });
                                // Entries start checked, so every listed app is killed on the
                                // saving button unless the user unticks it.
                                this.killAppList.add(new KillApp(view, runningTaskInfo.pid, packageName, true));
                                listApp.addView(view);
                                position++;
                            }
                        }
                        // Reached after one evaluation, so each status file is judged once.
                        break;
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
    }

    /**
     * Despite the name, reads the battery level (EXTRA_LEVEL, 0 if absent) from battery-changed
     * broadcasts. Bands: below 25, 25–59, 60–84 and 85–100 each set their own toolbar and button
     * colour; 60 falls in the third band. A level above 100 changes no colour, but the text still
     * updates.
     */
    private void receivingTemperature() {
        this.startReceiver = true;
        this.batteryReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                levelBattery = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                if (startReceiver) {
                    if (levelBattery < 25) {
                        appBarLayout.setBackgroundColor(Color.parseColor("#9E2F26"));
                        drawable.setColor(Color.parseColor("#9E2F26"));
                        reduceBatteryConsumptionBtn.setBackgroundDrawable(drawable);
                    } else if (levelBattery < 60) {
                        appBarLayout.setBackgroundColor(Color.parseColor("#C98A0D"));
                        drawable.setColor(Color.parseColor("#C98A0D"));
                        reduceBatteryConsumptionBtn.setBackgroundDrawable(drawable);
                    } else if (levelBattery < 85) {
                        appBarLayout.setBackgroundColor(Color.parseColor("#288723"));
                        drawable.setColor(Color.parseColor("#288723"));
                        reduceBatteryConsumptionBtn.setBackgroundDrawable(drawable);
                    } else if (levelBattery <= 100) {
                        appBarLayout.setBackgroundColor(Color.parseColor("#005787"));
                        drawable.setColor(Color.parseColor("#005787"));
                        reduceBatteryConsumptionBtn.setBackgroundDrawable(drawable);
                    }
                    volumeBattery.setText(levelBattery + "%");
                }
            }
        };
        // No unregister happens until onDestroy, which keeps this receiver field for that call.
        registerReceiver(this.batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    public void onClick(View v) {
        switch (v.getId()) {
            // Each toggle runs in its own try, so a failure in one is logged and the rest still
            // run; every finally unticks its box.
            case R.id.reduce_battery_consumption_button:
                boolean isCheck = false;
                this.isAnimation = true;
                // The result text is built from the current battery level and stored before any
                // step runs, then shown in the final label.
                String resultTime = AppUtils.getRandomTimeBatteryOptimizate(this, this.levelBattery);
                SharedPreferencesFile.setValueOfferWall(resultTime);
                try {
                    if (this.checkBoxNumber0.isChecked()) {
                        isCheck = true;
                        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                        wifiManager.setWifiEnabled(false);
                        wifiManager.disconnect();
                    }
                } catch (Exception e) {
                    Log.e("exception_cleaner", Log.getStackTraceString(e));
                } finally {
                    ((CheckBox) findViewById(R.id.check_app_0)).setChecked(false);
                }
                try {
                    if (this.checkBoxNumber2.isChecked()) {
                        isCheck = true;
                        BluetoothAdapter.getDefaultAdapter().disable();
                    }
                } catch (Exception e) {
                    Log.e("exception_cleaner", Log.getStackTraceString(e));
                } finally {
                    ((CheckBox) findViewById(R.id.check_app_2)).setChecked(false);
                }
                try {
                    if (this.checkBoxNumber3.isChecked()) {
                        isCheck = true;
                        Settings.System.putInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
                    }
                } catch (Exception e) {
                    Log.e("exception_cleaner", Log.getStackTraceString(e));
                } finally {
                    ((CheckBox) findViewById(R.id.check_app_3)).setChecked(false);
                }
                try {
                    if (this.checkBoxNumber1.isChecked()) {
                        isCheck = true;
                        ConnectivityManager conman = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                        // Reads the manager's private mService field and calls its
                        // setMobileDataEnabled(false) by reflection; a missing field or method
                        // throws and is only logged.
                        Class conmanClass = Class.forName(conman.getClass().getName());
                        Field iConnectivityManagerField = conmanClass.getDeclaredField("mService");
                        iConnectivityManagerField.setAccessible(true);
                        Object iConnectivityManager = iConnectivityManagerField.get(conman);
                        Method setMobileDataEnabledMethod = Class.forName(iConnectivityManager.getClass().getName()).getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
                        setMobileDataEnabledMethod.setAccessible(true);
                        setMobileDataEnabledMethod.invoke(iConnectivityManager, false);
                    }
                } catch (Exception e) {
                    Log.e("exception_cleaner", Log.getStackTraceString(e));
                } finally {
                    ((CheckBox) findViewById(R.id.check_app_1)).setChecked(false);
                }
                // Any listed app sets isCheck, even if all entries were unticked, so the finishing
                // sequence runs whenever the list is non-empty.
                if (this.killAppList != null && this.killAppList.size() > 0) {
                    isCheck = true;
                    for (KillApp killApp : this.killAppList) {
                        if (killApp.isCheck()) {
                            // Each checked pid gets SIGKILL and killProcess, its row is hidden,
                            // and background processes of its package are killed too.
                            android.os.Process.sendSignal(killApp.getPid(), android.os.Process.SIGNAL_KILL);
                            android.os.Process.killProcess(killApp.getPid());
                            killApp.getView().setVisibility(View.GONE);
                            this.activityManager.killBackgroundProcesses(killApp.getPackageName());
                        }
                    }
                }
                // Hides the controls, gives the toolbar a fixed colour and stops receiver updates
                // so that colour stays, then starts the 81-frame animation.
                if (isCheck) {
                    this.labelAllClear.setText(getResources().getString(R.string.label_battery_optimization) + "\n" + SharedPreferencesFile.getValueOfferWall());
                    this.footerLayout.setVisibility(View.GONE);
                    this.bodyNavigation.setVisibility(View.GONE);
                    this.volumeBattery.setVisibility(View.GONE);
                    this.appBarLayout.setBackgroundColor(Color.parseColor("#1A314A"));
                    this.startReceiver = false;
                    AnimationTimer.startAnimation(this, this.loadingAppManager, "anim_battery_", 81);
                    this.loadingAppManager.setVisibility(View.VISIBLE);
                    // Runs 6000 ms with 25 ms ticks; the first tick at or below 1500 ms left,
                    // about 4.5 s in, replaces the animation with the done icon and label.
                    this.timerAnimation = new CountDownTimer(6000, 25) {
                        public void onTick(final long millisUntilFinished) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    if (isAnimation && millisUntilFinished <= 1500) {
                                        AnimationTimer.destroy();
                                        isAnimation = false;
                                        loadingAppManager.setVisibility(View.GONE);
                                        iconClearingCache.setVisibility(View.VISIBLE);
                                        labelAllClear.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                        }

                        // The offer wall is typed and opened only when online; the activity
                        // finishes either way.
                        public void onFinish() {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    if (ConnectivityHelper.isInternetConnected(BatterySaverActivity.this)) {
                                        SharedPreferencesFile.setTypeOfferWall("battery_offerwall");
                                        showOfferWallGame();
                                    }
                                    finish();
                                }
                            });
                        }
                    };
                    this.timerAnimation.start();
                    return;
                }
                // With no box ticked and no apps listed, the press does nothing and the screen
                // stays as it is.
                return;
            default:
                super.onClick(v);
                return;
        }
    }

    /**
     * Clearing the push flags and help text stops the next opening from being reported as
     * push-started or showing stale help.
     */
    protected void onDestroy() {
        SharedPreferencesFile.setPushActivityBattery(false);
        SharedPreferencesFile.setPushActivitySmallBattery(false);
        SharedPreferencesFile.setTextHelpPush("");
        if (this.batteryReceiver != null) {
            // startReceiver is cleared before unregistering so a broadcast already queued no
            // longer touches views.
            this.startReceiver = false;
            this.batteryReceiver.clearAbortBroadcast();
            unregisterReceiver(this.batteryReceiver);
        }
        AnimationTimer.destroy();
        // Cancelling stops onFinish from opening the offer wall or calling finish after the
        // activity is gone.
        if (this.timerAnimation != null) {
            this.timerAnimation.cancel();
        }
        super.onDestroy();
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onStop() {
        super.onStop();
    }

    protected void onResume() {
        // Records this screen's name as the open activity before the superclass resume runs.
        SharedPreferencesFile.setCurrentOpenActivityName(BatterySaverActivity.class.getSimpleName());
        super.onResume();
    }
}
