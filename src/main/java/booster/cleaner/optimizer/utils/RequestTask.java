package booster.cleaner.optimizer.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

/**
 * Asks the update server for the latest version off the main thread, and answers on the main
 * thread: onSuccess with the server's answer, or onError when there is none.
 */
public class RequestTask extends AsyncTask<Void, Void, String> {

    public interface OnTaskListener {
        void onSuccess(String response);

        void onError();
    }

    private final API api;
    private final OnTaskListener onTaskListener;

    public RequestTask(Context context, OnTaskListener onTaskListener) {
        this.api = new API(context);
        this.onTaskListener = onTaskListener;
    }

    @Override
    protected String doInBackground(Void... params) {
        return api.getVersion();
    }

    @Override
    protected void onPostExecute(String response) {
        if (TextUtils.isEmpty(response)) {
            onTaskListener.onError();
        } else {
            onTaskListener.onSuccess(response);
        }
    }
}
