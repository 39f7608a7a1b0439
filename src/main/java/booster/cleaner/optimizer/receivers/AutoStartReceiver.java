/*
 * Starts BatteryLevelService and DateTimeService on every broadcast it receives, without
 * inspecting the action.
 */
package booster.cleaner.optimizer.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * BroadcastReceiver that starts the battery level and date/time services.
 */
public class AutoStartReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent pIntent) {
        Intent batteryIntent = new Intent(context, BatteryLevelService.class);
        // Starting the battery service again is harmless, because it registers its receiver only
        // when none is held yet.
        context.startService(batteryIntent);
        Intent alarmIntent = new Intent(context, DateTimeService.class);
        context.startService(alarmIntent);
    }
}
