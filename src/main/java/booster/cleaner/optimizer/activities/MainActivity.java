/*
 * Shows a dashboard of device storage, RAM, CPU load and battery temperature, and sends taps to
 * the cache cleaner, file manager and battery saver screens. onCreate sets up crash reporting,
 * analytics, preferences and the ad SDK, binds the views, then fills the gauges; onResume resets
 * and refills them each time the screen returns. Storage is read from /mnt mounts and shown by a
 * CountDownTimer whose fiftieth tick starts a Handler loop that polls CPU usage every second,
 * while temperature arrives through a battery broadcast receiver. onPause and onDestroy stop the
 * timer, the loop and the receiver, and startCPU decides whether polled values reach the views.
 */
package booster.cleaner.optimizer.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.StatFs;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import booster.cleaner.optimizer.R;
import booster.cleaner.optimizer.dialogs.DialogUtils;
import booster.cleaner.optimizer.utils.AppInstallSearch;
import booster.cleaner.optimizer.utils.CrashReportHandler;
import booster.cleaner.optimizer.utils.HelperFullScreen;
import booster.cleaner.optimizer.utils.InfoDeviceUtils;
import booster.cleaner.optimizer.utils.OfferWallUtils;
import booster.cleaner.optimizer.utils.RequestTask;
import booster.cleaner.optimizer.utils.SharedPreferencesFile;
import booster.cleaner.optimizer.views.CircularProgressBar;
import booster.cleaner.optimizer.views.CircularProgressBarBotton;

import com.gameanalytics.sdk.GAPlatform;
import com.gameanalytics.sdk.GameAnalytics;
import com.inappertising.ads.SDKManager;
import com.inappertising.ads.tracking.ModernTracker;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Listens for its own button clicks and for the update check, whose JSON reply arrives in
 * onSuccess.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, RequestTask.OnTaskListener {
    private TextView infoRam;
    private TextView percentLoadMemory;
    private TextView percentLoadRAM;
    private TextView memoryLoad;
    private TextView cpuLoad;
    private TextView temperatureCPU;
    private TextView textAppsManager;
    private TextView textScanJunk;
    private CircularProgressBar spaceProgressBar;
    private CircularProgressBar ramProgressBar;
    private CircularProgressBar cpuProgressBar;
    private ImageView panelAppsManager;
    private ImageView loadingAppManager;
    private ImageView iconScanJunk;
    private ImageView loadingScanJunk;
    /**
     * Recreated by every receivingMemoryLoad call and set to null by onPause and onDestroy after
     * it is cancelled.
     */
    private CountDownTimer countDownTimerSpace;
    private AnimationDrawable animationDrawable;
    private AnimationDrawable animationDrawableJunk;
    /**
     * Counts ticks of the space timer; the tick that reaches 50 ends the ramp and starts CPU
     * polling.
     */
    private int countTick = 0;
    /**
     * CPU readings reach the views only while this is true; tick 50 sets it, while clicks,
     * onResume, onPause and onDestroy clear it.
     */
    private boolean startCPU = false;
    /**
     * Stays null until the space timer first reaches tick 50, which is why every removal of
     * callbacks checks it for null first.
     */
    private Handler timerHandler;
    private Runnable timerRunnable;
    /**
     * Non-null only while registered; receivingCPUTemperature returns early when it is set, so the
     * receiver is never registered twice.
     */
    private BroadcastReceiver batteryReceiver;
    /**
     * Seven temperature segments from lowest to highest; segment i is lit when i is below the
     * computed segment count.
     */
    private int[] idTempProgress ={
            R.id.temp_level_0,
            R.id.temp_level_1,
            R.id.temp_level_2,
            R.id.temp_level_3,
            R.id.temp_level_4,
            R.id.temp_level_5,
            R.id.temp_level_6,
    };
    /**
     * Last shown Celsius value, offset included; it stays -1 until the first battery broadcast, so
     * a dismiss before that shows "-1 ℃".
     */
    private int currentTemp = -1;

    static {
        // Runs once when the class loads, before onCreate, so the native library is present before
        // the analytics SDK is initialized.
        System.loadLibrary("GameAnalytics");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        //init CrashReport handler
        CrashReportHandler.attach(this);
        //init analytics
        String SECRET_KEY = "YOUR_GAMEANALYTICS_SECRET_KEY";
        String GAME_KEY = "YOUR_GAMEANALYTICS_GAME_KEY";
        GAPlatform.initializeWithActivity(this);
        GameAnalytics.initializeWithGameKey(GAME_KEY, SECRET_KEY);
        // init shared reference
        SharedPreferencesFile.initSharedReferences(this);

        //Start SDKManager
        SDKManager.get().init(this);
        //send conversion
        sendConversion();
        // Preferences are initialized before this line because sendConversion and initView both
        // read them, and views must be bound before receivingInfoDevice writes to them.
        initView();
        // receiving info device
        receivingInfoDevice();
    }

    private void initView() {
        findViewById(R.id.icon_game).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferencesFile.setTypeOfferWall("game_offerwall");
                showOfferWallGame();
            }
        });

        // TextView
        cpuLoad = findViewById(R.id.load_CPU);
		infoRam = findViewById(R.id.load_ram);
		memoryLoad = findViewById(R.id.load_memory);
        temperatureCPU = findViewById(R.id.temperature_cpu);
        percentLoadMemory = findViewById(R.id.percent_load_memory);
        percentLoadRAM =  findViewById(R.id.percent_load_ram);
        // Progress bar
        spaceProgressBar = findViewById(R.id.space_progress);
        ramProgressBar = findViewById(R.id.ram_progress);
        cpuProgressBar = findViewById(R.id.cpu_progress);
        // Image View
        panelAppsManager = findViewById(R.id.panel_apps_manager);
        loadingAppManager = findViewById(R.id.loading_apps_manager);
        // The background is set from the resource and read back, so the cast only succeeds if that
        // drawable is an animation list.
        loadingAppManager.setBackgroundResource(R.drawable.animation_loading);
        animationDrawable = (AnimationDrawable) loadingAppManager.getBackground();
        textAppsManager = findViewById(R.id.text_apps_manager);
        iconScanJunk = findViewById(R.id.icon_scan_junk);
        loadingScanJunk = findViewById(R.id.loading_scan_junk);
        loadingScanJunk.setBackgroundResource(R.drawable.animation_loading);
        animationDrawableJunk = (AnimationDrawable) loadingScanJunk.getBackground();
        textScanJunk = findViewById(R.id.text_scan_junk);
        // listener button click
        findViewById(R.id.button_manager_file).setOnClickListener(this);
        findViewById(R.id.button_battery_saver).setOnClickListener(this);
        findViewById(R.id.button_delete_cache).setOnClickListener(this);
		findViewById(R.id.icon_menu).setOnClickListener(this);

        // The update check runs only when this stored flag returns true; its reply goes to
        // onSuccess or onError.
        if (SharedPreferencesFile.getDontShowUpdate()) {
            //check update
            new RequestTask(this, this).execute();
        }
    }

    /**
     * Reports a conversion on every third start count only: counts 3, 6 and 9 send the event,
     * while 0, 1, 2 and 4 do not.
     */
    private void sendConversion() {
        int analyticsCount = SharedPreferencesFile.getCountStart();
        if (analyticsCount % 3 == 0 && analyticsCount != 0) {

            Map<String, String> analyticsParams = new HashMap<>();

            analyticsParams.put("aff", getString(R.string.aff_id));
            analyticsParams.put("pub", getString(R.string.user_id));
            analyticsParams.put("app", getString(R.string.user_id));
            analyticsParams.put("market", getString(R.string.market));
            analyticsParams.put("created_date", getString(R.string.created_date));

            ModernTracker.getInstance(getApplicationContext()).
                    sendEvent(ModernTracker.TrackEvent.CONVERSION, analyticsParams);
        }

    }

    @Override
    public void onClick(View v) {
        // Stops CPU polling before leaving for another screen. onResume restarts it through the
        // space timer. The menu icon only opens the settings dialog, so polling goes on.
        if (v.getId() != R.id.icon_menu) {
            startCPU = false;
            if (timerHandler != null && timerRunnable != null) {
                timerHandler.removeCallbacks(timerRunnable);
            }
        }
        switch (v.getId()) {
            // Switches the Scan Junk tile to its loading state before opening the cleaner;
            // onResume puts the tile back when the user returns.
            case R.id.button_delete_cache:
                animationDrawableJunk.start();
                iconScanJunk.setVisibility(View.GONE);
                loadingScanJunk.setVisibility(View.VISIBLE);
                textScanJunk.setText(getString(R.string.label_please_wait));
                Intent intent = new Intent(this, ClearingCacheActivity.class);
                startActivity(intent);
                break;
            case R.id.button_manager_file:
                animationDrawable.start();
                panelAppsManager.setVisibility(View.GONE);
                loadingAppManager.setVisibility(View.VISIBLE);
                textAppsManager.setText(getString(R.string.label_please_wait));
                // A new installed-app scan starts only when the previous one reports finished, so
                // repeated taps do not run two scans at once.
                if (AppInstallSearch.isFinished()) {
                    new AppInstallSearch(this).execute();
                }
                intent = new Intent(this, FileManagerActivity.class);
                startActivity(intent);
                break;
            case R.id.button_battery_saver:
                intent = new Intent(this, BatterySaverActivity.class);
                startActivity(intent);
                break;
            // The menu icon and any other id go to the base class handler.
            default:
                super.onClick(v);
                break;
        }

    }


    /**
     * Storage comes first because its timer later starts CPU polling; RAM is filled by
     * InfoDeviceUtils directly into the given views, and temperature comes from the registered
     * receiver.
     */
    private void receivingInfoDevice() {
        receivingMemoryLoad();
		InfoDeviceUtils.getLoadRAMDevicesPercent(this, percentLoadRAM, infoRam, ramProgressBar);
        receivingCPUTemperature();
    }

    /**
     * Each call builds a Handler on the calling thread, runs the loop once at once and then
     * reposts it every 1000 ms until onClick, onPause or onDestroy removes it. A reading of 0, or
     * any reading while startCPU is false, is skipped, but the loop still reposts; readUsage 0.37
     * shows as 37%.
     */
    private void receivingCPULoad() {
        timerHandler = new Handler();
        timerRunnable = new Runnable() {
            @Override
            public void run() {
                int cpu = (int) (InfoDeviceUtils.readUsage() * 100);
                if (cpu != 0 && startCPU) {
                    cpuLoad.setText(cpu + "%");
                    cpuProgressBar.setProgress(cpu);
                }
                timerHandler.postDelayed(this, 1000); // the delayMillis parameter is the time scheduled
            }
        };
        timerRunnable.run();
    }

    private void receivingMemoryLoad() {
        double totalSize = 0;
        double availableSize = 0;
        final int percentLoad;
        // Only /mnt entries whose lower-cased names contain sdcard, external_sd or extsdcard
        // count, and the sizes of all matching entries are added together.
        File mntDir = new File("/mnt");
        File[] mntFiles = mntDir.listFiles();
        // /mnt may not be listable
        if (mntFiles == null) {
            mntFiles = new File[0];
        }
        StatFs statFs;
        long blockSize;
        for (File mountFile : mntFiles) {
            if (mountFile.getName().toLowerCase().contains("sdcard") || mountFile.getName().toLowerCase().contains("external_sd") ||
                    mountFile.getName().toLowerCase().contains("extsdcard")) {
                statFs = new StatFs("/mnt/" + mountFile.getName());
                blockSize = statFs.getBlockSize();
                totalSize += statFs.getBlockCount() * blockSize;
                availableSize += statFs.getAvailableBlocks() * blockSize;
            }
        }
        // Three divisions by 1024 turn bytes into gigabytes; for example 32212254720 bytes gives
        // 30.00.
        double total = totalSize / 1024 / 1024 / 1024;
        double free = availableSize / 1024 / 1024 / 1024;
        double used = total - free;
        // With total 30 and free 12, the result is 100 - 1200 / 30 = 60. If no mount matched, both
        // are 0, the division yields NaN and the int cast turns it into 0.
        percentLoad = (int) (100 - (100 * free) / total);
        percentLoadMemory.setText(percentLoad + "%");

        countTick = 0;
        // Ramps the space bar over the first 50 ticks (roughly 750 ms at 15 ms per tick), sets the
        // full percent at tick 50, then cancels itself. CPU polling starts only at tick 50.
        countDownTimerSpace = new CountDownTimer(5000, 15) {
            @Override
            public void onTick(long millisUntilFinished) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        countTick++;
                        // Ticks after 50 can still arrive while the cancel takes effect, so the
                        // start actions are guarded by the exact value 50.
                        if (countTick >= 50) {
                            if (countTick == 50) {
                                startCPU = true;
                                receivingCPULoad();
                                spaceProgressBar.setProgress(percentLoad);
                            }
                            // Cancelling also stops onFinish, which runs only if 5000 ms pass
                            // without this cancel.
                            cancel();
                        } else {
                            // Linear ramp: with percentLoad 60, tick 25 sets 60 * 25 / 50 = 30.
                            int resultAngle = percentLoad * countTick / 50;
                            spaceProgressBar.setProgress(resultAngle);
                        }
                    }
                });
            }

            // Fallback that shows the full percentage if the timer ever runs out before the
            // tick-50 cancel.
            public void onFinish() {
                countTick = 0;
                spaceProgressBar.setProgress(percentLoad);
            }
        };
        countDownTimerSpace.start();
        // The format gives two decimals with digit grouping, such as "18.00GB / 30.00GB".
        memoryLoad.setText(String.format("%1$,.2f", used) + "GB / " + String.format("%1$,.2f", total) + "GB");
    }

    private void receivingCPUTemperature() {
        // onCreate registers the receiver already; onResume registers one again only after
        // onPause has let it go.
        if (batteryReceiver != null) {
            return;
        }
        batteryReceiver = new BroadcastReceiver()
        {
            int temp = -1;
            @Override
            public void onReceive(Context context, Intent intent) {
                // EXTRA_TEMPERATURE is in tenths of a degree Celsius, so 312 becomes 31 by integer
                // division. A missing extra gives -1, which becomes 0 and is skipped by the check
                // below.
                temp = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
                temp = temp/10;
                if (temp > 0) {
                    int textResult;
                    // Adds 5 only while the sum stays below 100: 94 becomes 99, but 96 stays 96.
                    if (temp + 5 < 100) {
                        textResult = temp + 5;
                    } else {
                        textResult = temp;
                    }
                    currentTemp = textResult;
                    // Lights ceil(textResult * 7 / 100) of the seven segments, e.g. 36 gives (252
                    // + 99) / 100 = 3 segments, and turns the others off.
                    int countTemp = (textResult*7 + 99)/100;
                    for (int i=0; i<idTempProgress.length; i++) {
                        CircularProgressBarBotton progress = MainActivity.this.findViewById(idTempProgress[i]);
                        progress.setProgress(i < countTemp ? 100 : 0);
                    }
                    if (!SharedPreferencesFile.getCheckTempFahrenheit()) {
                        temperatureCPU.setText(Integer.toString(textResult) + " ℃");
                    } else {
                        // The Fahrenheit result is truncated, so 36 gives 96.8, shown as 96;
                        // currentTemp keeps the Celsius value.
                        textResult = (int)(textResult*1.8 + 32);
                        temperatureCPU.setText(Integer.toString(textResult) + " ℉");
                    }
                }
            }
        };
        final IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(batteryReceiver, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        HelperFullScreen.initFullScreen(this);
        SharedPreferencesFile.setCurrentOpenActivityName(MainActivity.class.getSimpleName());
        // set progress is zero
        if (spaceProgressBar != null) {
            // Bars restart from zero so the ramp and the RAM fill animate again on every return.
            spaceProgressBar.setProgress(0);
        }
        if (ramProgressBar != null) {
            ramProgressBar.setProgress(0);
        }
        // set default for loading App Manager
        if (loadingAppManager != null) {
            loadingAppManager.setVisibility(View.GONE);
        }
        if (textAppsManager != null) {
            textAppsManager.setText(getString(R.string.label_apps_manager));
        }
        if (panelAppsManager != null) {
            panelAppsManager.setVisibility(View.VISIBLE);
        }
        // set default for loading Scan Junk
        if (animationDrawableJunk != null) {
            animationDrawableJunk.stop();
        }
        if (textScanJunk != null) {
            textScanJunk.setText(getString(R.string.label_scan_junk));
        }
        if (iconScanJunk != null && loadingScanJunk != null) {
            iconScanJunk.setVisibility(View.VISIBLE);
            loadingScanJunk.setVisibility(View.GONE);
        }
        // get info device similar onCreate activity
        InfoDeviceUtils.getLoadRAMDevicesPercent(this, percentLoadRAM, infoRam, ramProgressBar);
        receivingMemoryLoad();
        receivingCPUTemperature();
        // These resets run before any tick of the new timer, because CountDownTimer delivers its
        // ticks later through the main looper, so the ramp counts from 0 and tick 50 turns polling
        // back on.
        startCPU = false;
        countTick = 0;
    }

    @Override
    protected void onPause() {
        super.onPause();
        startCPU = false;
        if (timerHandler != null) {
            // Passing null removes every pending post on this handler, which ends the CPU loop.
            timerHandler.removeCallbacksAndMessages(null);
        }
        if (countDownTimerSpace != null) {
            countDownTimerSpace.cancel();
            countDownTimerSpace = null;
        }
        // Unregistering and then setting the field to null lets onResume register a fresh
        // receiver; a failure here is logged and the field is still cleared.
        if (batteryReceiver != null) {
            try{
                batteryReceiver.clearAbortBroadcast();
                unregisterReceiver(batteryReceiver);
            }catch (Exception e) {
                Log.e("exception_cleaner", Log.getStackTraceString(e));
            }
            batteryReceiver = null;
        }
        // Stops the RAM timer that InfoDeviceUtils keeps, which getLoadRAMDevicesPercent uses to
        // fill the RAM views.
        if(InfoDeviceUtils.getCountDownTimer() != null){
            InfoDeviceUtils.getCountDownTimer().cancel();
        }
        if (animationDrawable != null) {
            animationDrawable.stop();
        }
        if (animationDrawableJunk != null) {
            animationDrawableJunk.stop();
        }
        countTick = 0;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Passes the stop event on to the ad SDK, paired with onStart below.
        SDKManager.get().onStop(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        SDKManager.get().onStart(this);
    }

    @Override
    protected void onDestroy() {

        startCPU = false;
        if (timerHandler != null) {
            timerHandler.removeCallbacksAndMessages(null);
        }
        if (batteryReceiver != null) {
            // onPause lets the receiver go and clears the field, so this runs only if no pause
            // came first; an exception here is only logged.
            try{
                batteryReceiver.clearAbortBroadcast();
                unregisterReceiver(batteryReceiver);
            }catch (Exception e) {
                Log.e("exception_cleaner", Log.getStackTraceString(e));
            }
        }
        if (countDownTimerSpace != null) {
            countDownTimerSpace.cancel();
            countDownTimerSpace = null;
        }
        if(InfoDeviceUtils.getCountDownTimer() != null){
            InfoDeviceUtils.getCountDownTimer().cancel();
        }
        if (animationDrawable != null) {
            animationDrawable.stop();
        }
        if (animationDrawableJunk != null) {
            animationDrawableJunk.stop();
        }
        countTick = 0;
        OfferWallUtils.getLongRunningTaskFutureDestroy();
        // The base class teardown runs last, after every timer, loop and receiver this activity
        // started has been stopped.
        super.onDestroy();
    }

    @Override
    public void onError() {
        // Method dont use for this task
    }

    @Override
    public void onSuccess(String response) {
        try {
            // Looks up the language code, such as "en", as a JSON key, then falls back to
            // "default", then to an empty message.
            Locale current = getResources().getConfiguration().locale;
            String currentLocale = current.getLanguage();
            String messageDialog = "";
            JSONObject data = new JSONObject(response);
            if(data.has(currentLocale)) {
                messageDialog = data.getString(currentLocale);
            } else if (data.has("default")) {
                messageDialog = data.getString("default");
            }
            // getDouble throws if "version" is missing or not a number; the catch below logs it
            // and no dialog is shown.
            final Double version = data.getDouble("version");
            if (version != null) {
                final String finalMessageDialog = messageDialog;
                // The dialog is posted to the UI thread because it creates views.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtils.showUpdateDialog(MainActivity.this, version, finalMessageDialog);
                    }
                });
            }
        } catch (Exception e) {
            Log.e("exception_cleaner", Log.getStackTraceString(e));
        }
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        // Redraws from currentTemp using the unit flag stored at dismiss time, without waiting for
        // the next battery broadcast; for example 36 becomes 96 ℉.
        if (!SharedPreferencesFile.getCheckTempFahrenheit()) {
            temperatureCPU.setText(Integer.toString(currentTemp) + " ℃");
        } else {
            temperatureCPU.setText(Integer.toString((int)(currentTemp*1.8 + 32)) + " ℉");
        }
    }
}
