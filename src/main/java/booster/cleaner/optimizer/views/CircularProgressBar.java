/*
 * Draws a ring gauge. onDraw strokes a full circle with the track paint, then an arc that starts
 * at the top and runs clockwise, sweeping progress percent of 360 degrees. setProgress stores the
 * value and invalidates the view so the next frame redraws. Subclasses pass their own arc colour
 * through the protected constructor.
 */
package booster.cleaner.optimizer.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring gauge: a grey track with an arc over the share of it that the progress (0 to 100)
 * holds.
 */
public class CircularProgressBar extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public CircularProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0xFF4FC3F7);
    }

    protected CircularProgressBar(Context context, AttributeSet attrs, int progressColor) {
        super(context, attrs);
        // 6 dp in pixels. Both paints share this width, so the arc covers the track exactly.
        float strokeWidth = 6 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setColor(0xFF455A64);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setColor(progressColor);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insetting by half the stroke keeps the whole stroke inside the view. At density 2 the
        // stroke is 12 px, so the oval sits 6 px in from each edge.
        float inset = progressPaint.getStrokeWidth() / 2;
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(oval, 0, 360, false, trackPaint);
        // -90 degrees is the top. Progress 25 sweeps 90 degrees to the right-hand side, and
        // progress 100 closes the ring.
        canvas.drawArc(oval, -90, 360f * progress / 100, false, progressPaint);
    }
}
