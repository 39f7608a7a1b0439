/*
 * Builds the feedback form and sends its contents through API in a background task. getView must
 * run first, since it stores the context and fields and prepares the progress dialog that send and
 * SendTask use. send checks name, then email, then message, showing a toast for the first that
 * fails, and otherwise starts a SendTask whose result decides which toast appears.
 */
package booster.cleaner.optimizer.dialogs;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import booster.cleaner.optimizer.R;
import booster.cleaner.optimizer.utils.API;

public class SupportDialog {

    private API api;
    private Context context;
    private DialogInterface dialog;
    private NetworkInfo networkInfo;
    private EditText nameEdit, emailEdit, messageEdit;
    private ProgressDialog pd;

    public View getView(final Context context) {
        this.context = context;
        View view = View.inflate(context, R.layout.support_dialog, null);
        nameEdit = view.findViewById(R.id.name);
        emailEdit = view.findViewById(R.id.email);
        messageEdit = view.findViewById(R.id.message);
        api = new API(context);
        pd = new ProgressDialog(context, ProgressDialog.THEME_HOLO_DARK);
        pd.setMessage(context.getString(R.string.sending));
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setIndeterminate(true);
        pd.setProgressNumberFormat(null);
        pd.setProgressPercentFormat(null);
        pd.setCancelable(false);

        return view;
    }

    /**
     * The dialog is kept so SendTask can dismiss it only after a successful send.
     */
    public void send(DialogInterface dialog) {
        this.dialog = dialog;

        String name = nameEdit.getText().toString();
        String email = emailEdit.getText().toString();
        String message = messageEdit.getText().toString();

        // A single space counts as a name, and the message check likewise rejects only empty text.
        if (name.length() < 1) {
            Toast.makeText(context, R.string.check_name, Toast.LENGTH_LONG).show();
        } else if (!isValidEmail(email)) {
            Toast.makeText(context, R.string.check_email, Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(message)) {
            Toast.makeText(context, R.string.check_message, Toast.LENGTH_LONG).show();
        } else {
            // Network state is read at each send; the result check in onPostExecute uses it.
            networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            pd.show();
            new SendTask().execute();
        }
    }

    private class SendTask extends AsyncTask<Void, Void, Void> {
        private boolean isSended = false;
        /**
         * These initializers run when send constructs the task on the UI thread, so the texts are
         * captured before the background work; the name gets the "[Cleaner] " prefix.
         */
        private final String name = "[Cleaner] " + nameEdit.getText().toString();
        private final String email = emailEdit.getText().toString();
        private final String message = messageEdit.getText().toString();

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Without a connection when send was pressed, the network error toast is shown
            // instead.
            if (internetEnabled()) {
                if (!isSended)
                    Toast.makeText(context, R.string.error, Toast.LENGTH_LONG).show();
                else {
                    Toast.makeText(context, R.string.message_sent, Toast.LENGTH_LONG).show();
                    // Only the message is cleared, so name and email stay filled if the same
                    // SupportDialog's form is shown again.
                    messageEdit.getText().clear();
                    SupportDialog.this.dialog.dismiss();
                }
            } else {
                Toast.makeText(context, R.string.toastInetError, Toast.LENGTH_LONG).show();
            }
            // Dismissed on every path, so the progress dialog never stays open after a result.
            pd.dismiss();
        }

        /**
         * Runs off the UI thread; isSended holds whatever API.sendMessage returns and is read in
         * onPostExecute.
         */
        protected Void doInBackground(Void... params) {
            isSended = api.sendMessage(email, name, message);
            return null;
        }

    }

    private boolean internetEnabled() {
        return networkInfo != null && networkInfo.isConnected() && networkInfo.isAvailable();
    }

    public boolean isValidEmail(String target) {
        // Null or any text not matching the Android email pattern is rejected.
        return (target != null && Patterns.EMAIL_ADDRESS.matcher(target).matches());
    }

}
