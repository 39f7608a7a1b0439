/*
 * Checks the home screen's gauges and settings dialog under Robolectric. Each test starts from
 * 4096 MB of total memory with 1024 MB available and a sticky battery broadcast whose temperature
 * extra is 312. It then builds MainActivity, moves the main looper on through TestSupport.run and
 * reads the texts and progress values of the RAM, storage, CPU and temperature views. Other tests
 * open the settings dialog from the menu icon, toggle its boxes and check what is applied, kept or
 * dropped. They also check how a receiver follows the lifecycle, how a service follows its switch
 * and how launches are counted.
 */
package booster.cleaner.optimizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.TextView;

import booster.cleaner.optimizer.activities.MainActivity;
import booster.cleaner.optimizer.receivers.BatteryLevelService;
import booster.cleaner.optimizer.utils.SharedPreferencesFile;
import booster.cleaner.optimizer.views.CircularProgressBar;
import booster.cleaner.optimizer.views.CircularProgressBarBotton;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /**
     * The seven temperature segments in display order. The first N are expected at progress 100
     * and the rest at 0.
     */
    private static final int[] SEGMENTS = {R.id.temp_level_0, R.id.temp_level_1, R.id.temp_level_2, R.id.temp_level_3,
            R.id.temp_level_4, R.id.temp_level_5, R.id.temp_level_6};

    private Application application;

    @Before
    public void setUp() {
        application = RuntimeEnvironment.getApplication();
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        memoryInfo.totalMem = 4096 * TestSupport.MB;
        // Used memory is 4096 − 1024 = 3072 MB. The gauge test expects this as "75%", "3.0 GB /
        // 4.0 GB" and a ring progress of 75.
        memoryInfo.availMem = 1024 * TestSupport.MB;
        shadowOf((ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memoryInfo);
        // The temperature extra is in tenths of a degree: 312 is 31.2, which the gauge test reads
        // back as 36 ℃.
        application.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("temperature", 312));
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void homeScreenShowsTheGauges() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.run(Duration.ofSeconds(2));

        assertEquals("75%", text(activity, R.id.percent_load_ram));
        assertEquals("3.0 GB / 4.0 GB", text(activity, R.id.load_ram));
        assertEquals(75, ((CircularProgressBar) activity.findViewById(R.id.ram_progress)).getProgress());
        // CPU load comes from real /proc/stat samples, so only the format is checked: one to three
        // digits and a percent sign.
        assertTrue(text(activity, R.id.load_CPU).matches("\\d{1,3}%"));
        // 31.2 degrees shows as 31 + 5 = 36, which lights ceil(36 * 7 / 100) = 3 of 7 segments
        assertEquals("36 ℃", text(activity, R.id.temperature_cpu));
        assertSegmentsLit(activity, 3);
    }

    private static void assertSegmentsLit(MainActivity activity, int lit) {
        for (int i = 0; i < SEGMENTS.length; i++) {
            // Segment i must be lit exactly when i < lit. For lit = 3 that is indices 0 to 2.
            assertEquals(i < lit ? 100 : 0, ((CircularProgressBarBotton) activity.findViewById(SEGMENTS[i])).getProgress());
        }
    }

    @Test
    public void segmentsGoOutWhenTheTemperatureFalls() {
        // 600 is 60.0 degrees, shown as 65, and ceil(65 × 7 / 100) = ceil(4.55) = 5 segments.
        application.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("temperature", 600));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("65 ℃", text(activity, R.id.temperature_cpu));
        assertSegmentsLit(activity, 5);

        // 150 is 15.0, shown as 20, and ceil(20 × 7 / 100) = ceil(1.4) = 2. So three segments must
        // go out on the new sticky broadcast alone, without rebuilding the activity.
        application.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("temperature", 150));
        TestSupport.run(Duration.ZERO);
        assertEquals("20 ℃", text(activity, R.id.temperature_cpu));
        assertSegmentsLit(activity, 2);
    }

    @Test
    public void theStorageRingEndsAtThePercentUsed() {
        // the home screen sums the mounts under /mnt whose name holds "sdcard"
        File card = new File("/mnt/cleaner-test-sdcard");
        // mkdirs returns false if the folder already exists or cannot be made, so only a folder
        // made here is deleted afterwards.
        boolean made = card.mkdirs();
        try {
            // 32 GiB with 8 GiB free, in blocks of 4 KiB
            ShadowStatFs.registerStats(card, 8 * 1024 * 1024, 2 * 1024 * 1024, 2 * 1024 * 1024);
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            TestSupport.run(Duration.ofSeconds(2));
            assertEquals("75%", text(activity, R.id.percent_load_memory));
            assertEquals(75, ((CircularProgressBar) activity.findViewById(R.id.space_progress)).getProgress());
        } finally {
            if (made) {
                card.delete();
            }
        }
    }

    private static AlertDialog openSettings(MainActivity activity) {
        // The menu icon opens the settings dialog, and the latest shown dialog is taken to be that
        // dialog.
        activity.findViewById(R.id.icon_menu).performClick();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void settingsAreKeptAndTheTemperatureFollowsTheUnit() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog settings = openSettings(activity);
        CheckBox fahrenheit = settings.findViewById(R.id.check_temp_fahrenheit);
        assertFalse(fahrenheit.isChecked());
        assertTrue(((CheckBox) settings.findViewById(R.id.check_low_battery)).isChecked());
        fahrenheit.setChecked(true);
        // In this dialog the negative button applies the settings. The cancel test shows that its
        // positive button drops them.
        settings.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.run(Duration.ZERO);

        assertFalse(settings.isShowing());
        // 36 ℃ is 36 × 9 / 5 + 32 = 96.8, shown as 96 ℉.
        assertEquals("96 ℉", text(activity, R.id.temperature_cpu));
        // Reopening the dialog and finding the box still checked shows the choice was saved.
        assertTrue(((CheckBox) openSettings(activity).findViewById(R.id.check_temp_fahrenheit)).isChecked());
    }

    @Test
    public void cancelKeepsTheSettings() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog settings = openSettings(activity);
        ((CheckBox) settings.findViewById(R.id.check_temp_fahrenheit)).setChecked(true);
        // The positive button closes the dialog without saving, so the stored flag stays off and
        // the reading stays in Celsius.
        settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.run(Duration.ZERO);

        assertFalse(SharedPreferencesFile.getCheckTempFahrenheit());
        assertEquals("36 ℃", text(activity, R.id.temperature_cpu));
    }

    @Test
    public void theCpuFigureGoesOnAfterTheSettingsClose() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.run(Duration.ofSeconds(2));
        openSettings(activity).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ((TextView) activity.findViewById(R.id.load_CPU)).setText("");
        for (int second = 0; second < 3; second++) {
            // keeps this thread busy for real, so that /proc/stat shows a load between samples
            long end = System.nanoTime() + 200_000_000L;
            while (System.nanoTime() < end) {
                Thread.onSpinWait();
            }
            // Each round spends 200 ms of real busy time, then moves the looper clock one second
            // on for the next sample.
            TestSupport.run(Duration.ofSeconds(1));
        }
        assertTrue(text(activity, R.id.load_CPU).matches("\\d{1,3}%"));
    }

    @Test
    public void theTemperatureReceiverIsLetGoOnPauseAndTakenBackOnResume() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The count must follow the lifecycle: one after setup, none after pause, one again after
        // resume, none after destroy.
        assertEquals(1, TestSupport.receiversOf(MainActivity.class));
        controller.pause();
        assertEquals(0, TestSupport.receiversOf(MainActivity.class));
        controller.resume();
        assertEquals(1, TestSupport.receiversOf(MainActivity.class));
        controller.pause().stop().destroy();
        assertEquals(0, TestSupport.receiversOf(MainActivity.class));
    }

    /** Sets one switch in the settings and applies them. */
    private static void applySwitch(MainActivity activity, int id, boolean checked) {
        AlertDialog settings = openSettings(activity);
        ((CheckBox) settings.findViewById(id)).setChecked(checked);
        settings.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Running the looper lets the applied settings take effect before the caller checks
        // services.
        TestSupport.run(Duration.ZERO);
    }

    @Test
    public void theLevelSwitchStopsAndStartsTheLevelService() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        applySwitch(activity, R.id.check_display_level_battery, false);
        // Turning the switch off is expected to stop the level service.
        Intent stopped = shadowOf(application).getNextStoppedService();
        assertEquals(BatteryLevelService.class.getName(), stopped.getComponent().getClassName());

        // Cleared so that the next started service seen is the one caused by turning the switch
        // back on.
        shadowOf(application).clearStartedServices();
        applySwitch(activity, R.id.check_display_level_battery, true);
        assertEquals(BatteryLevelService.class.getName(), shadowOf(application).getNextStartedService().getComponent().getClassName());
        // Null here proves that the switch started the service only once.
        assertNull(shadowOf(application).getNextStartedService());
    }

    @Test
    public void launchesAreCountedAndEveryThirdSendsTheConversion() {
        // Robolectric has started the application once: the first launch counts as 0
        assertEquals(0, SharedPreferencesFile.getCountStart());
        assertTrue(SharedPreferencesFile.getStartDate() > 0);
        // Each onCreate counts one launch. Two more make 2 once the activity is built, and a third
        // makes 3.
        application.onCreate();
        application.onCreate();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(2, SharedPreferencesFile.getCountStart());
        assertFalse(conversionLogged());

        application.onCreate();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(3, SharedPreferencesFile.getCountStart());
        // The conversion is logged once the count reaches 3, but not at 2.
        assertTrue(conversionLogged());
    }

    private static boolean conversionLogged() {
        // Reads Robolectric's captured log for the tracker's tag and looks for an entry starting
        // with CONVERSION.
        return ShadowLog.getLogsForTag("ModernTracker").stream().anyMatch(log -> log.msg.startsWith("CONVERSION"));
    }
}
