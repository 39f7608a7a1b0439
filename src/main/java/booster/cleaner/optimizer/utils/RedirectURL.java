package booster.cleaner.optimizer.utils;

import android.content.Context;
import android.util.Log;

import booster.cleaner.optimizer.appwall.Executor;

import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

/**
 * An offer's link and where its redirects lead: exec follows them off the main thread, and
 * getResultUrl gives the last address reached so far.
 */
public class RedirectURL {

    private static final int MAX_REDIRECTS = 10;

    private volatile String resultUrl;

    public String getResultUrl() {
        return resultUrl;
    }

    public void setResultUrl(String resultUrl) {
        this.resultUrl = resultUrl;
    }

    /**
     * Follows the redirects one at a time, keeping each address reached, until a store link, a
     * page that does not redirect, or the tenth redirect.
     */
    public void exec(Context context, final String url) {
        Executor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String currentUrl = url;
                try {
                    for (int i = 0; i < MAX_REDIRECTS && !currentUrl.contains("https://play.google.com/") && !currentUrl.contains("market://"); i++) {
                        HttpURLConnection connection = (HttpURLConnection) new URL(currentUrl).openConnection();
                        connection.setInstanceFollowRedirects(false);
                        String location = connection.getHeaderField("Location");
                        connection.disconnect();
                        if (location == null) {
                            break;
                        }
                        // URI resolves market: links too, which URL refuses
                        currentUrl = URI.create(currentUrl).resolve(location).toString();
                        resultUrl = currentUrl;
                    }
                } catch (Exception e) {
                    Log.e("exception_cleaner", Log.getStackTraceString(e));
                }
            }
        });
    }
}
