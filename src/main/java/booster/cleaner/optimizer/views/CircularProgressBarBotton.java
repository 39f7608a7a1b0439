package booster.cleaner.optimizer.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * One segment of the temperature gauge: a ring that lights up in a warm colour as its progress
 * rises.
 */
public class CircularProgressBarBotton extends CircularProgressBar {

    public CircularProgressBarBotton(Context context, AttributeSet attrs) {
        super(context, attrs, 0xFFFF7043);
    }
}
