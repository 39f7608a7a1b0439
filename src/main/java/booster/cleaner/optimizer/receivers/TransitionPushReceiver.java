/*
 * Receives the broadcasts sent when a notification is tapped and opens the screen the action
 * points to, either BatterySaverActivity or ClearingCacheActivity. For most actions it also
 * cancels the notification that sent it. For the battery actions other than the level one, it
 * first stores a help text for the screen in SharedPreferencesFile.
 */
package booster.cleaner.optimizer.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import booster.cleaner.optimizer.R;
import booster.cleaner.optimizer.activities.BatterySaverActivity;
import booster.cleaner.optimizer.activities.ClearingCacheActivity;
import booster.cleaner.optimizer.utils.IntentConstants;
import booster.cleaner.optimizer.utils.SharedPreferencesFile;

public class TransitionPushReceiver extends BroadcastReceiver implements IntentConstants {
    @Override
    public void onReceive(Context context, Intent intent) {

        Intent startActivity = new Intent();

        // The actions are tested by separate ifs, but each intent carries one action, so at most
        // one branch runs.
        if(intent.getAction().equals("android.intent.BATTERY_LEVEL_NATIFICATION")) {
            startActivity.setClass(context, BatterySaverActivity.class);
            startActivity.setAction(BatterySaverActivity.class.getName());
        }

        if(intent.getAction().equals("android.intent.CHARGE_BATTERY")) {
            startActivity.setClass(context, BatterySaverActivity.class);
            startActivity.setAction(BatterySaverActivity.class.getName());
            SharedPreferencesFile.setTextHelpPush(context.getResources().getString(R.string.help_text_charge_battery));
            // Cancels the charge notification from BatteryLevelService's receiver; the DATE_
            // actions below cancel DateTimeService's notification instead.
            BatteryLevelService.BatteryLevelReceiver.closePushChargeBattery();
        }

        if(intent.getAction().equals("android.intent.DATE_BATTERY")) {
            startActivity.setClass(context, BatterySaverActivity.class);
            startActivity.setAction(BatterySaverActivity.class.getName());
            SharedPreferencesFile.setTextHelpPush(context.getResources().getString(R.string.help_text_excess_process));
            DateTimeService.DateTimePushReceiver.closePush();
        }

        if(intent.getAction().equals("android.intent.DATE_BATTERY_SMALL")) {
            startActivity.setClass(context, BatterySaverActivity.class);
            startActivity.setAction(BatterySaverActivity.class.getName());
            SharedPreferencesFile.setTextHelpPush(context.getResources().getString(R.string.help_text_small_battery));
            DateTimeService.DateTimePushReceiver.closePush();
        }

        // The cache screen gets no help text, unlike most of the battery actions.
        if(intent.getAction().equals("android.intent.DATE_CLEARING_CACHE")) {
            startActivity.setClass(context, ClearingCacheActivity.class);
            startActivity.setAction(ClearingCacheActivity.class.getName());
            DateTimeService.DateTimePushReceiver.closePush();
        }

        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a receiver's context, and the
        // other flag keeps the screen out of the recent tasks list.
        startActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(startActivity);
    }
}
