/*
 * Tests the app's notifications by driving its two services with battery, time-tick and boot
 * broadcasts and reading what the shadow NotificationManager holds. DateTimeService posts id 10
 * for both the low-battery and the cache reminder. BatteryLevelService posts the level
 * notification as 101 and the charge reminder as 102. The helpers send a broadcast and then idle
 * the main looper so receivers run, read a notification's text, and tap a notification to get the
 * activity it starts. The tests also count the receivers each service registers, and check that
 * boot starts both services.
 */
package booster.cleaner.optimizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;
import android.widget.TextView;

import booster.cleaner.optimizer.activities.BatterySaverActivity;
import booster.cleaner.optimizer.activities.ClearingCacheActivity;
import booster.cleaner.optimizer.receivers.BatteryLevelService;
import booster.cleaner.optimizer.receivers.DateTimeService;
import booster.cleaner.optimizer.utils.SharedPreferencesFile;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

    private Application application;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        application = RuntimeEnvironment.getApplication();
        // Tests inspect this manager through its shadow to see what was posted or cancelled.
        notifications = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        // the second launch: the reminders wait for one
        application.onCreate();
    }

    private void battery(int level, int plugged) {
        // The scale is fixed at 100, so level reads directly as a percentage; plugged 0 means on
        // battery.
        application.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
        // A zero-length idle still runs the work the broadcast queued on the main looper.
        TestSupport.run(Duration.ZERO);
    }

    private String text(int id) {
        Notification notification = shadowOf(notifications).getNotification(id);
        // Returns null when nothing is posted under the id, or after it was cancelled, so tests
        // can assert absence.
        return notification == null ? null : notification.extras.getString(Notification.EXTRA_TEXT);
    }

    private Intent tap(int id) throws Exception {
        // contentIntent is the notification's PendingIntent; sending it and then idling queues the
        // activity it opens.
        shadowOf(notifications).getNotification(id).contentIntent.send();
        TestSupport.run(Duration.ZERO);
        return shadowOf(application).getNextStartedActivity();
    }

    @Test
    public void theLowBatteryReminderComesOncePerDropAndOpensTheBatterySaver() throws Exception {
        // The reminder receivers only exist once the service has started, so they must be in place
        // before any battery broadcast is sent.
        Robolectric.buildService(DateTimeService.class).create().startCommand(0, 1);
        battery(15, 0);
        // The reminder picks one of two messages, so either one is accepted.
        assertTrue(new HashSet<>(Arrays.asList(application.getString(R.string.push_message_level_25_1),
                application.getString(R.string.push_message_level_25_2))).contains(text(10)));

        notifications.cancelAll();
        // Falling further to 14% while still low posts nothing new, which keeps it to once per
        // drop.
        battery(14, 0);
        assertNull(text(10));
        // Rising to 30% re-arms the reminder, so the next fall to 15% posts it again.
        battery(30, 0);
        battery(15, 0);
        Intent saver = tap(10);
        assertEquals(BatterySaverActivity.class.getName(), saver.getComponent().getClassName());

        // Built from the tapped intent so the activity sees what the notification passed it, which
        // shows the low-battery help text.
        BatterySaverActivity activity = Robolectric.buildActivity(BatterySaverActivity.class, saver).setup().get();
        TextView help = activity.findViewById(R.id.help_text);
        assertEquals(View.VISIBLE, help.getVisibility());
        assertEquals(application.getString(R.string.help_text_small_battery), help.getText().toString());
    }

    @Test
    public void theLowBatteryReminderWaitsForItsSwitch() {
        // With the switch turned off before the service starts, 15% posts nothing.
        SharedPreferencesFile.setCheckLowBattery(false);
        Robolectric.buildService(DateTimeService.class).create().startCommand(0, 1);
        battery(15, 0);
        assertNull(text(10));
    }

    @Test
    public void theLevelNotificationAndTheChargeReminder() throws Exception {
        Robolectric.buildService(BatteryLevelService.class).create().startCommand(0, 1);
        battery(57, 0);
        assertEquals(application.getString(R.string.level_battery) + " 57%", text(101));
        // The small icon follows the level, here the 57 drawable.
        assertEquals(R.drawable.battery_level_57, shadowOf(notifications).getNotification(101).getSmallIcon().getResId());
        assertNull(text(102));

        // Plugging in at the same level posts the charge reminder.
        battery(57, BatteryManager.BATTERY_PLUGGED_USB);
        assertEquals(application.getString(R.string.text_push_charge_battery), text(102));
        notifications.cancel(102);
        // After a cancel, a rise while still plugged in does not bring the reminder back.
        battery(58, BatteryManager.BATTERY_PLUGGED_USB);
        assertNull(text(102));

        shadowOf(notifications).getNotification(101).contentIntent.send();
        TestSupport.run(Duration.ZERO);
        assertEquals(BatterySaverActivity.class.getName(), shadowOf(application).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aServiceStartedAgainKeepsOneReceiverAndLetsItGoWhenDestroyed() {
        ServiceController<BatteryLevelService> level = Robolectric.buildService(BatteryLevelService.class).create()
                .startCommand(0, 1).startCommand(0, 2);
        // Counts registered receivers whose class is nested in the service.
        assertEquals(1, TestSupport.receiversOf(BatteryLevelService.class));
        level.destroy();
        assertEquals(0, TestSupport.receiversOf(BatteryLevelService.class));

        // one receiver for the minute ticks and the battery
        Robolectric.buildService(DateTimeService.class).create().startCommand(0, 1).startCommand(0, 2);
        assertEquals(2, TestSupport.receiversOf(DateTimeService.class));
    }

    @Test
    public void theCacheReminderNamesTheSizeAndOpensTheCleaner() throws Exception {
        // 40 MiB + 20 MiB of cache adds up to the "60.0 MB" the reminder text names.
        TestSupport.installApp("com.example.alpha", "Alpha", 40 * TestSupport.MB, 0, 0);
        TestSupport.installApp("com.example.beta", "Beta", 20 * TestSupport.MB, 0, 0);
        // A start date of 0 lies in the past, so the cache check is due on the next tick.
        SharedPreferencesFile.setStartDateClean(0);
        Robolectric.buildService(DateTimeService.class).create().startCommand(0, 1);
        application.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        TestSupport.run(Duration.ZERO);

        assertTrue(text(10).contains("60.0 MB"));
        // After reminding, the next check date is moved into the future.
        assertTrue(SharedPreferencesFile.getStartDateClean() > System.currentTimeMillis());
        assertEquals(ClearingCacheActivity.class.getName(), tap(10).getComponent().getClassName());
    }

    @Test
    public void lessThan50MibOfCacheBringsNoReminder() {
        // 49 MiB posts nothing, where the 60 MiB above did.
        TestSupport.installApp("com.example.alpha", "Alpha", 49 * TestSupport.MB, 0, 0);
        SharedPreferencesFile.setStartDateClean(0);
        Robolectric.buildService(DateTimeService.class).create().startCommand(0, 1);
        application.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        TestSupport.run(Duration.ZERO);
        assertNull(text(10));
    }

    @Test
    public void bootStartsBothServices() {
        // setUp's onCreate may already have started services; clearing them leaves only those the
        // boot broadcast starts.
        shadowOf(application).clearStartedServices();
        application.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        TestSupport.run(Duration.ZERO);
        HashSet<String> started = new HashSet<>();
        // Drains the queue of started services until it is empty.
        for (Intent service; (service = shadowOf(application).getNextStartedService()) != null; ) {
            started.add(service.getComponent().getClassName());
        }
        assertEquals(new HashSet<>(Arrays.asList(BatteryLevelService.class.getName(), DateTimeService.class.getName())), started);
    }
}
