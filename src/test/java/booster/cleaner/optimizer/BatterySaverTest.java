/*
 * Drives the battery saver screen under Robolectric. Each test starts with a sticky battery
 * broadcast at level 50 and Bluetooth on. Some tests also start real OS processes that pose as
 * running apps. Each test then builds the activity, clicks its controls and moves the main
 * looper's clock forward. It checks what was switched off, which processes were killed and which
 * screen opens next. Real processes are needed because the screen reads their /proc status. So
 * each one is registered both as an installed app and as a RunningAppProcessInfo in the shadow
 * ActivityManager, and tearDown destroys them.
 */
package booster.cleaner.optimizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import booster.cleaner.optimizer.activities.BatterySaverActivity;
import booster.cleaner.optimizer.appwall.AppWallActivity;
import booster.cleaner.optimizer.utils.SharedPreferencesFile;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class BatterySaverTest {

    /**
     * Holds every process started by runCommand, in start order. Tests index it to match a row to
     * its pid, and tearDown destroys them all.
     */
    private final List<Process> runningApps = new ArrayList<>();
    private Application application;

    @Before
    public void setUp() {
        application = RuntimeEnvironment.getApplication();
        // The screen's battery figure comes from this sticky intent. Level 50 is what the first
        // test reads back as "50%".
        application.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 50));
        // Bluetooth starts on so that the reduce button turning it off can be seen, and so that
        // the idle test can check it stayed on.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    @After
    public void tearDown() {
        // The started processes sleep for up to 60 seconds. Destroying them here keeps them from
        // outliving the test.
        runningApps.forEach(Process::destroy);
    }

    /**
     * Starts one 60-second sleep per package, long enough to stay alive for the whole test.
     */
    private void run(String... packageNames) throws Exception {
        runCommand(new String[]{"sleep", "60"}, packageNames);
    }

    /** Real processes stand for the running apps, so that their /proc status can be read. */
    private void runCommand(String[] command, String... packageNames) throws Exception {
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        for (String packageName : packageNames) {
            Process process = new ProcessBuilder(command).start();
            runningApps.add(process);
            // substring(12) drops the 12 characters of "com.example.", so "com.example.player" is
            // installed with the label "player". The row name and the stop dialog later show that
            // label.
            TestSupport.installApp(packageName, packageName.substring(12), 0, 0, 0);
            // The real pid ties the app to a live /proc entry. The cast narrows the long from
            // Process.pid() to the int that RunningAppProcessInfo takes.
            ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(packageName, (int) process.pid(), new String[]{packageName});
            processes.add(info);
        }
        // The list is handed over only after every process has started, so the activity built next
        // sees all of them at once.
        shadowOf((ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(processes);
    }

    private static String text(BatterySaverActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void reduceConsumptionTurnsOffWhatIsCheckedAndEndsTheCheckedApps() throws Exception {
        run("com.example.player", "com.example.reader");
        BatterySaverActivity activity = Robolectric.buildActivity(BatterySaverActivity.class).setup().get();
        assertEquals("50%", text(activity, R.id.volume_battery));
        assertEquals(0xFFC98A0D, ((ColorDrawable) activity.findViewById(R.id.appBar).getBackground()).getColor());
        LinearLayout list = activity.findViewById(R.id.list_app);
        assertEquals(2, list.getChildCount());
        View player = list.getChildAt(0);
        View reader = list.getChildAt(1);
        assertEquals("player", ((TextView) player.findViewById(R.id.name_app)).getText().toString());
        // Reader's size depends on the live sleep process, so only its format is checked: digits
        // and separators followed by KB or MB.
        assertTrue(((TextView) reader.findViewById(R.id.total_size_app_cache)).getText().toString().matches("[\\d.,]+ (KB|MB)"));

        ((CheckBox) activity.findViewById(R.id.check_app_2)).setChecked(true);
        // Clicking reader's kill box is expected to untick it, since reader is the process that
        // must survive the reduce press below.
        reader.findViewById(R.id.check_kill).performClick();
        activity.findViewById(R.id.reduce_battery_consumption_button).performClick();

        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
        // Index 0 is player's process and index 1 is reader's, in the order run() started them.
        assertTrue(ShadowProcess.wasKilled((int) runningApps.get(0).pid()));
        assertFalse(ShadowProcess.wasKilled((int) runningApps.get(1).pid()));
        assertEquals(View.GONE, player.getVisibility());
        assertEquals(View.VISIBLE, reader.getVisibility());
        assertTrue(text(activity, R.id.label_all_is_clear).startsWith(activity.getString(R.string.label_battery_optimization) + "\n"));
        // The loading view shows straight after the press. The clock steps below check when it
        // hands over to the result label.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loading_apps_manager).getVisibility());

        // After 5 seconds the result label is expected in place of the loading view. After 2 more,
        // the screen finishes and opens the app wall with the battery offer type.
        TestSupport.run(Duration.ofSeconds(5));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.label_all_is_clear).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.loading_apps_manager).getVisibility());
        TestSupport.run(Duration.ofSeconds(2));
        assertTrue(activity.isFinishing());
        assertEquals("battery_offerwall", SharedPreferencesFile.getTypeOfferWall());
        assertEquals(AppWallActivity.class.getName(), shadowOf(application).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anAppWithGigabytesOfDataShowsThem() throws Exception {
        // 3 GiB of private memory, mapped but never touched, counts in VmData
        runCommand(new String[]{"python3", "-c", "import mmap, time; m = mmap.mmap(-1, 3 << 30, flags=mmap.MAP_PRIVATE); print('ready', flush=True); time.sleep(60)"}, "com.example.editor");
        // Waits for the script's "ready" line, so the 3 GiB mapping exists before the activity
        // reads the process.
        new BufferedReader(new InputStreamReader(runningApps.get(0).getInputStream())).readLine();
        BatterySaverActivity activity = Robolectric.buildActivity(BatterySaverActivity.class).setup().get();
        View editor = ((LinearLayout) activity.findViewById(R.id.list_app)).getChildAt(0);
        // 3 << 30 bytes is 3 × 1024³, shown as "3.0 GB", so the screen is expected to count a GB
        // as 1024³ bytes.
        assertEquals("3.0 GB", ((TextView) editor.findViewById(R.id.total_size_app_cache)).getText().toString());
    }

    @Test
    public void withNothingToDoThePressChangesNothing() {
        // No processes are registered here, so the list is empty and the reduce button has nothing
        // to act on.
        BatterySaverActivity activity = Robolectric.buildActivity(BatterySaverActivity.class).setup().get();
        activity.findViewById(R.id.reduce_battery_consumption_button).performClick();
        // 7 seconds covers the same span after which the first test saw the screen finish.
        TestSupport.run(Duration.ofSeconds(7));

        assertEquals(View.VISIBLE, activity.findViewById(R.id.body_navigation).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.label_all_is_clear).getVisibility());
        assertFalse(activity.isFinishing());
        // Bluetooth staying on shows that the press changed no setting.
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
    }

    @Test
    public void theAttentionDialogShowsOnTheFirstVisitOnly() {
        Robolectric.buildActivity(BatterySaverActivity.class).setup();
        AlertDialog attention = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(attention.isShowing());
        // The second launch relies on this accepted dialog, with the looper run afterwards, to
        // skip the dialog.
        attention.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.run(Duration.ZERO);

        // Clearing the latest dialog makes the null check below refer only to the second launch.
        ShadowDialog.reset();
        Robolectric.buildActivity(BatterySaverActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aRowAsksBeforeEndingItsApp() throws Exception {
        run("com.example.player");
        BatterySaverActivity activity = Robolectric.buildActivity(BatterySaverActivity.class).setup().get();
        View player = ((LinearLayout) activity.findViewById(R.id.list_app)).getChildAt(0);
        // Clicking a row, unlike clicking its kill box, asks first. The message uses the label
        // installed by runCommand.
        player.performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Stop player?", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.run(Duration.ZERO);

        assertTrue(ShadowProcess.wasKilled((int) runningApps.get(0).pid()));
        assertEquals(View.GONE, player.getVisibility());
        // getBackgroundPackage reports the package last passed to killBackgroundProcesses. So the
        // app is expected to be ended both as a process and by package.
        assertEquals("com.example.player", shadowOf((ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage());
    }
}
