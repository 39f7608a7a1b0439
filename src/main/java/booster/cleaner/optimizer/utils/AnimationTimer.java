/*
 * Cycles an ImageView through numbered drawables every 15 ms for at most 10 seconds, with one
 * static timer shared by all callers, so a new start or destroy stops the run before it.
 */
package booster.cleaner.optimizer.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.ImageView;

public class AnimationTimer {
    private static CountDownTimer countDownTimer;
    private static int currentFrame;

    public static void startAnimation(final Context context, final ImageView imageView, final String nameIcon,
            final int countFrame) {
        // A run still going is stopped first, so only one timer drives the frames.
        destroy();
        currentFrame = 0;
        countDownTimer = new CountDownTimer(10000, 15) {

            @Override
            public void onTick(long millisUntilFinished) {
                // The frame is looked up by name on each tick: nameIcon "fan" with countFrame 3
                // shows fan0, fan1, fan2, fan0 and so on; countFrame must be positive, as the
                // modulo by zero throws.
                int imageId = context.getResources().
                        getIdentifier(nameIcon + currentFrame, "drawable", context.getPackageName());
                imageView.setImageDrawable(context.getResources().getDrawable(imageId));
                currentFrame = (currentFrame + 1) % countFrame;
            }

            @Override
            public void onFinish() {

            }
        }.start();
    }

    public static void destroy() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
}
