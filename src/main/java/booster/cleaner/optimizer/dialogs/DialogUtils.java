/*
 * Chains the app's alert dialogs: likeDialog leads either to likeMarketDialog, which opens the
 * store listing, or to feedbackDialog, whose form and sending belong to SupportDialog. Both the
 * dislike path and the store path set the rate-us flag, while dismissing the store prompt leaves
 * it unchanged. killProcessDialog stops a chosen process after confirmation, showUpdateDialog
 * compares a given version with the installed one, and showAttentionProcesseDialog shows a plain
 * notice. Every method builds its dialog from the passed Context, so each needs one that can show
 * dialogs and start activities.
 */
package booster.cleaner.optimizer.dialogs;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;

import booster.cleaner.optimizer.R;
import booster.cleaner.optimizer.utils.SharedPreferencesFile;

public class DialogUtils {

    /**
     * Not cancelable, so the user has to pick a button: positive goes on to the store prompt,
     * negative to the feedback form.
     */
    public static void likeDialog(final Context context) {
        AlertDialog.Builder likeDialogBuilder = new AlertDialog.Builder(context, R.style.Base_Theme_AppCompat_Dialog_Alert);
        likeDialogBuilder.setCancelable(false);
        likeDialogBuilder.setMessage(context.getString(R.string.message_like_dialog));
        likeDialogBuilder.setPositiveButton(context.getString(R.string.text_btn_positive_like), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DialogUtils.likeMarketDialog(context);

            }
        });
        likeDialogBuilder.setNegativeButton(context.getString(R.string.text_btn_negative_like), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The flag is set before the feedback form opens, so it stays set even when the
                // user cancels that form.
                SharedPreferencesFile.setRateUsFlag(true);
                DialogUtils.feedbackDialog(context);
            }
        });
        likeDialogBuilder.show();
    }

    public static void likeMarketDialog(final Context context) {

        AlertDialog.Builder likeMarketDialogBuilder = new AlertDialog.Builder(context, R.style.Base_Theme_AppCompat_Dialog_Alert);
        likeMarketDialogBuilder.setCancelable(false);
        likeMarketDialogBuilder.setMessage(context.getString(R.string.message_rate_as));
        likeMarketDialogBuilder.setPositiveButton(context.getString(R.string.message_rate_as_btn_positive), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                SharedPreferencesFile.setRateUsFlag(true);
                Intent i = new Intent(Intent.ACTION_VIEW);
                // Builds the store address from the running app's package name, so the prompt
                // points at this app's own listing.
                i.setData(Uri.parse("market://details?id=" + context.getPackageName()));
                context.startActivity(i);
            }
        });
        likeMarketDialogBuilder.setNegativeButton(context.getString(R.string.message_rate_as_btn_negative), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        likeMarketDialogBuilder.show();
    }

    public static void feedbackDialog(final Context context) {

        final SupportDialog supportDialog = new SupportDialog();
        // Send sits in the negative button slot and cancel in the positive one; the view must come
        // from supportDialog.getView before send can read its fields.
        AlertDialog alert = new AlertDialog.Builder(context, R.style.Base_Theme_AppCompat_Dialog_Alert).setView(supportDialog.getView(context)).setNegativeButton(context.getString(R.string.send), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {

                // SupportDialog validates the fields, shows its progress dialog and reports the
                // outcome with toasts.
                supportDialog.send(dialog);
            }
        }).setCancelable(false).setPositiveButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {

            }
        }).create();
        alert.show();
    }

    /**
     * On confirmation the target is stopped three ways in order: a kill signal to pid, killProcess
     * on the same pid, then killBackgroundProcesses for the package. The row view is hidden right
     * after the signals. name is only used in the message, followed by a question mark.
     */
    public static void killProcessDialog(final Context context, final View view, final ActivityManager activityManager, final int pid, final String packager, String name) {
        AlertDialog.Builder likeMarketDialogBuilder = new AlertDialog.Builder(context, R.style.Base_Theme_AppCompat_Dialog_Alert);
        likeMarketDialogBuilder.setCancelable(false);
        likeMarketDialogBuilder.setMessage(context.getString(R.string.message_kill_process) + name + "?");
        likeMarketDialogBuilder.setPositiveButton(context.getString(R.string.message_rate_as_btn_positive), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                android.os.Process.sendSignal(pid, android.os.Process.SIGNAL_KILL);
                android.os.Process.killProcess(pid);
                view.setVisibility(View.GONE);
                activityManager.killBackgroundProcesses(packager);
            }
        });
        likeMarketDialogBuilder.setNegativeButton(context.getString(R.string.message_rate_as_btn_negative), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        likeMarketDialogBuilder.show();
    }

    /**
     * Shows the prompt only when version is greater than the installed versionName read as a
     * number: version 1.3 against installed "1.2" shows it, against "1.3" it does not. A
     * versionName such as "1.2.1" cannot be parsed as a double, so the exception is caught and no
     * dialog appears; a null version ends the same way.
     */
    public static void showUpdateDialog(final Context context, Double version, String messageDialog) {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (version > Double.parseDouble(pInfo.versionName)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(context.getString(R.string.title_dialog_update_version) + " " + version + "\n" + messageDialog)
                        .setCancelable(false)
                        .setPositiveButton(context.getString(R.string.text_btn_positive_update), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
                                    }
                                }
                        )
                        .setNegativeButton(context.getString(R.string.text_btn_negative_update), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Each decline adds one to the stored count;
                                // setDontShowUpdate(false) runs only when the count reaches
                                // exactly 3, so the fourth and later declines do not repeat it.
                                SharedPreferencesFile.setCountDialogUpdate(SharedPreferencesFile.getCountDialogUpdate() + 1);
                                if (SharedPreferencesFile.getCountDialogUpdate() == 3) {
                                    SharedPreferencesFile.setDontShowUpdate(false);
                                }
                            }
                        }).
                        show();
            }
        } catch (Exception e) {
            // Any failure, including a missing package or an unparsable version, is only logged
            // under this tag and no dialog is shown.
            Log.e("exception_cleaner", Log.getStackTraceString(e));
        }
    }


    /**
     * The positive button has a null listener, so pressing it only closes the notice.
     */
    public static void showAttentionProcesseDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Base_Theme_AppCompat_Dialog_Alert);
        builder.setTitle(context.getString(R.string.title_dialog_attention_process))
                .setMessage(context.getString(R.string.message_dialog_attention_process))
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.text_btn_positive_like), null)
                .show();
    }

}
