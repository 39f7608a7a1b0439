package booster.cleaner.optimizer.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.CountDownTimer;
import android.util.Log;
import android.widget.TextView;

import booster.cleaner.optimizer.views.CircularProgressBar;

import java.io.RandomAccessFile;

/**
 * Reads the device's RAM and CPU load for the home screen gauges.
 */
public class InfoDeviceUtils {

    private static CountDownTimer countDownTimer;
    private static long previousTotalTime;
    private static long previousIdleTime;

    public static CountDownTimer getCountDownTimer() {
        return countDownTimer;
    }

    /**
     * Shows the RAM in use as a percent and as used / total, and ramps the bar up to that percent
     * over 50 ticks of 15 ms, as the home screen does for the storage bar.
     */
    public static void getLoadRAMDevicesPercent(Context context, TextView percentLoadRAM, TextView infoRam, final CircularProgressBar ramProgressBar) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
        long used = memoryInfo.totalMem - memoryInfo.availMem;
        final int percentLoad = memoryInfo.totalMem > 0 ? (int) (used * 100 / memoryInfo.totalMem) : 0;
        percentLoadRAM.setText(percentLoad + "%");
        infoRam.setText(AppUtils.formatSizeApp(used) + " / " + AppUtils.formatSizeApp(memoryInfo.totalMem));
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(750, 15) {
            private int countTick = 0;

            @Override
            public void onTick(long millisUntilFinished) {
                countTick = Math.min(countTick + 1, 50);
                ramProgressBar.setProgress(percentLoad * countTick / 50);
            }

            @Override
            public void onFinish() {
                ramProgressBar.setProgress(percentLoad);
            }
        }.start();
    }

    /**
     * The CPU load since the previous call (since boot on the first) as a fraction, from the
     * first line of /proc/stat: the share of the time passed that was not idle. 0 when the file
     * can't be read.
     */
    public static float readUsage() {
        try (RandomAccessFile reader = new RandomAccessFile("/proc/stat", "r")) {
            // "cpu user nice system idle iowait irq softirq steal ..."
            String[] fields = reader.readLine().trim().split("\\s+");
            long idleTime = Long.parseLong(fields[4]) + Long.parseLong(fields[5]);
            long totalTime = 0;
            for (int i = 1; i < Math.min(fields.length, 9); i++) {
                totalTime += Long.parseLong(fields[i]);
            }
            long totalPassed = totalTime - previousTotalTime;
            long idlePassed = idleTime - previousIdleTime;
            previousTotalTime = totalTime;
            previousIdleTime = idleTime;
            return totalPassed > 0 ? (float) (totalPassed - idlePassed) / totalPassed : 0;
        } catch (Exception e) {
            Log.e("exception_cleaner", Log.getStackTraceString(e));
            return 0;
        }
    }
}
