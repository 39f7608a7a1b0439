/*
 * Shows a settings form of six checkboxes loaded from SharedPreferencesFile and, on Apply, writes
 * each box back and starts or stops BatteryLevelService to match the battery-level setting. The
 * inflated form is kept in a static field shared by getView and saveSettings, so saving reads the
 * form from the latest showSettingDialog call. componentName records whether the service has been
 * started, and the accessors let other code set or read that record.
 */
package booster.cleaner.optimizer.dialogs;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;

import booster.cleaner.optimizer.R;
import booster.cleaner.optimizer.receivers.BatteryLevelService;
import booster.cleaner.optimizer.utils.SharedPreferencesFile;

public class SettingsDialog {

    /**
     * Non-null means a start was already requested, which keeps saveSettings from starting the
     * service a second time while the setting stays on.
     */
    private static ComponentName componentName = null;
    private static View view;

    public static void showSettingDialog(final Context context, DialogInterface.OnDismissListener onDismissListener) {
        // Apply is placed in the negative slot and Cancel in the positive; the caller's dismiss
        // listener runs after either button closes the dialog.
        AlertDialog alert = new AlertDialog.Builder(context, R.style.Base_Theme_AppCompat_Dialog_Alert).setView(getView(context)).setNegativeButton(context.getString(R.string.apply), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {

                saveSettings(context);
            }
        }).setCancelable(false).setOnDismissListener(onDismissListener).setPositiveButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {

            }
        }).create();

        alert.show();
    }

    private static View getView(Context context) {
        view = View.inflate(context, R.layout.settings_dialog, null);
        ((CheckBox) view.findViewById(R.id.check_low_battery)).setChecked(SharedPreferencesFile.getCheckLowBattery());
        ((CheckBox) view.findViewById(R.id.check_excess_garbage_files)).setChecked(SharedPreferencesFile.getCheckExcessGarbageFiles());
        ((CheckBox) view.findViewById(R.id.check_unnecessary_back_proc)).setChecked(SharedPreferencesFile.getCheckUnnecessaryBackProc());
        ((CheckBox) view.findViewById(R.id.check_temp_fahrenheit)).setChecked(SharedPreferencesFile.getCheckTempFahrenheit());
        ((CheckBox) view.findViewById(R.id.check_display_level_battery)).setChecked(SharedPreferencesFile.getDisplayLevelBattery());
        ((CheckBox) view.findViewById(R.id.push_connect_charge_battery)).setChecked(SharedPreferencesFile.getPushBatteryCharge());
        return view;
    }

    /**
     * Must run after getView has filled view, since every box is read from that shared field.
     */
    private static void saveSettings(final Context context) {
        SharedPreferencesFile.setCheckLowBattery(((CheckBox) view.findViewById(R.id.check_low_battery)).isChecked());
        SharedPreferencesFile.setCheckExcessGarbageFiles(((CheckBox) view.findViewById(R.id.check_excess_garbage_files)).isChecked());
        SharedPreferencesFile.setCheckUnnecessaryBackProc(((CheckBox) view.findViewById(R.id.check_unnecessary_back_proc)).isChecked());
        SharedPreferencesFile.setCheckTempFahrenheit(((CheckBox) view.findViewById(R.id.check_temp_fahrenheit)).isChecked());
        SharedPreferencesFile.setDisplayLevelBattery(((CheckBox) view.findViewById(R.id.check_display_level_battery)).isChecked());
        SharedPreferencesFile.setPushBatteryCharge(((CheckBox) view.findViewById(R.id.push_connect_charge_battery)).isChecked());
        // Setting on with a recorded component does nothing; setting off stops the service,
        // cancels the notification with id 101 and clears the record so a later Apply can start it
        // again.
        if (SharedPreferencesFile.getDisplayLevelBattery() && componentName == null) {
            componentName = context.startService(new Intent(context, BatteryLevelService.class));
        } else if (!SharedPreferencesFile.getDisplayLevelBattery()) {
            context.stopService(new Intent(context, BatteryLevelService.class));
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(101);
            componentName = null;
        }
    }

    public static ComponentName getComponentName() {
        return componentName;
    }

    /**
     * Lets other code record a service it started itself, or clear the record, so saveSettings
     * sees the same state.
     */
    public static void setComponentName(ComponentName componentName) {
        SettingsDialog.componentName = componentName;
    }
}
