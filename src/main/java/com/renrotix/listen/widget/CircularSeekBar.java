/*
 * Draws a ring-shaped progress control and turns touches on the ring into a progress value from 0
 * to max. Drawing and touch handling use the same geometry: the ring's radius is half the view's
 * shorter side minus the 14dp halo. A drag starts only on an ACTION_DOWN near the ring. Each move
 * then maps the touch angle to a value through setProgressFromAngle and the private setProgress.
 * That method clamps the value, skips unchanged values and notifies the listener with fromUser
 * set.
 */
package com.renrotix.listen.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A seek bar drawn as a circle: the track, a progress arc clockwise from the top and a pointer at
 * its end. Dragging along the circle sets the progress from the touch angle.
 */
public class CircularSeekBar extends View {

    public interface OnSeekChangeListener {
        void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser);

        void onStopTrackingTouch(CircularSeekBar seekBar);

        void onStartTrackingTouch(CircularSeekBar seekBar);
    }

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint haloPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    /**
     * Pixels per dp, read once; every size in drawing and hit-testing is a dp count multiplied by
     * this.
     */
    private final float density;
    private int max = 100;
    private int progress;
    /**
     * Halo alpha at rest; onDraw switches to pointerAlphaOnTouch while tracking is true.
     */
    private int pointerAlpha = 135;
    private int pointerAlphaOnTouch = 100;
    /**
     * True from an accepted ACTION_DOWN until ACTION_UP or ACTION_CANCEL; only while it is true do
     * moves change progress.
     */
    private boolean tracking;
    private OnSeekChangeListener listener;

    public CircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(6 * density);
        circlePaint.setColor(0xffb4b4b4);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(6 * density);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(0xffff1744);
        pointerPaint.setColor(0xffdb002b);
        haloPaint.setColor(0xffff1744);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float halo = 14 * density;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Inset by the halo radius so a pointer at any angle keeps its halo inside the view
        // bounds.
        float radius = Math.min(cx, cy) - halo;
        arcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawCircle(cx, cy, radius, circlePaint);
        // The check avoids dividing by zero when max is 0. Example: progress 25 of 100 gives a 90
        // degree sweep, ending at 3 o'clock.
        float sweep = max > 0 ? 360f * progress / max : 0;
        canvas.drawArc(arcRect, -90, sweep, false, progressPaint);
        // Uses the same angle system as drawArc, where -90 degrees is the top, so the pointer sits
        // exactly at the arc's end.
        double angle = Math.toRadians(sweep - 90);
        float px = cx + (float) (radius * Math.cos(angle));
        float py = cy + (float) (radius * Math.sin(angle));
        haloPaint.setAlpha(tracking ? pointerAlphaOnTouch : pointerAlpha);
        canvas.drawCircle(px, py, halo, haloPaint);
        canvas.drawCircle(px, py, 8 * density, pointerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dx = event.getX() - getWidth() / 2f;
        float dy = event.getY() - getHeight() / 2f;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float radius = Math.min(getWidth(), getHeight()) / 2f - 14 * density;
                float distance = (float) Math.sqrt(dx * dx + dy * dy);
                // A touch more than 24dp inside or outside the ring is declined, so no drag starts
                // and the event stays available to other views.
                if (Math.abs(distance - radius) > 24 * density) {
                    return false;
                }
                tracking = true;
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                setProgressFromAngle(dx, dy);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (tracking) {
                    setProgressFromAngle(dx, dy);
                }
                // Returning false when not tracking leaves the move unconsumed.
                return tracking;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!tracking) {
                    return false;
                }
                tracking = false;
                // Redraws so the halo goes back to its resting alpha.
                invalidate();
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                return true;
        }
        return false;
    }

    private void setProgressFromAngle(float dx, float dy) {
        // Clockwise from the top: 0 at 12 o'clock, 90 at 3 o'clock.
        double degrees = Math.toDegrees(Math.atan2(dx, -dy));
        // atan2 returns -180..180, and adding 360 maps this to 0..360. Example: a touch straight
        // left of centre (dx < 0, dy = 0) gives atan2(dx, 0) = -90, then 270, which becomes
        // progress 75 of 100.
        if (degrees < 0) {
            degrees += 360;
        }
        // A touch just left of the top gives nearly 360 degrees and rounds to max, so the top of
        // the ring stands for both 0 and max.
        setProgress((int) Math.round(degrees / 360 * max), true);
    }

    public void setMax(int max) {
        this.max = max;
        // Lowers progress to fit the new max without notifying the listener.
        if (progress > max) {
            progress = max;
        }
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    /**
     * A change made from code reaches the listener with fromUser false.
     */
    public void setProgress(int progress) {
        setProgress(progress, false);
    }

    private void setProgress(int value, boolean fromUser) {
        // The value is clamped before the equality check, so an out-of-range value that clamps to
        // the current progress causes no redraw and no callback.
        value = Math.max(0, Math.min(max, value));
        if (value == progress) {
            return;
        }
        progress = value;
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(this, progress, fromUser);
        }
    }

    public void setOnSeekBarChangeListener(OnSeekChangeListener listener) {
        this.listener = listener;
    }

    public void setCircleColor(int color) {
        circlePaint.setColor(color);
        invalidate();
    }

    public void setCircleProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    public void setPointerColor(int color) {
        pointerPaint.setColor(color);
        invalidate();
    }

    public void setPointerHaloColor(int color) {
        haloPaint.setColor(color);
        invalidate();
    }

    /** Alpha (0..255) of the halo at rest; other values are ignored. */
    public void setPointerAlpha(int alpha) {
        if (alpha >= 0 && alpha <= 255) {
            pointerAlpha = alpha;
            invalidate();
        }
    }

    /** Alpha (0..255) of the halo while dragging; other values are ignored. */
    public void setPointerAlphaOnTouch(int alpha) {
        if (alpha >= 0 && alpha <= 255) {
            // Unlike setPointerAlpha, this does not call invalidate; the new value shows the next
            // time the view is drawn while tracking.
            pointerAlphaOnTouch = alpha;
        }
    }
}
