package booster.cleaner.optimizer.utils;

import android.app.Activity;
import android.util.Log;

/**
 * Logs an uncaught exception with the screen it was attached from, then hands it on to the
 * handler that was there before.
 */
public class CrashReportHandler implements Thread.UncaughtExceptionHandler {

    private final String screenName;
    private final Thread.UncaughtExceptionHandler previousHandler;

    private CrashReportHandler(Activity activity, Thread.UncaughtExceptionHandler previousHandler) {
        this.screenName = activity.getClass().getSimpleName();
        this.previousHandler = previousHandler;
    }

    public static void attach(Activity activity) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // A screen attached later replaces the name, not the chain.
        if (current instanceof CrashReportHandler) {
            current = ((CrashReportHandler) current).previousHandler;
        }
        Thread.setDefaultUncaughtExceptionHandler(new CrashReportHandler(activity, current));
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Log.e("exception_cleaner", "crash in " + screenName + ": " + Log.getStackTraceString(throwable));
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }
}
