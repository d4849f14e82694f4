// Stand-in for IndicatorSeekBar (com.github.warkiz.widget:indicatorseekbar, not served here): a
// horizontal seek bar from min 0 to max with optional ticks; dragging moves the thumb and tells
// the listener. The app's build used a fork with a one-tick step, here stepOneTick.
package com.warkiz.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reads none of the library's XML attributes, so a seek bar from a layout starts at min 0, max 100
 * and no ticks until code sets them. It draws a plain track, tick dots and the rounded progress
 * above the thumb, where the library offers its indicator popup and custom drawables.
 */
public class IndicatorSeekBar extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float min = 0f;
    private float max = 100f;
    private float progress;
    private int tickCount;
    private boolean hideThumbText;
    private OnSeekChangeListener listener;

    public IndicatorSeekBar(Context context) {
        this(context, null);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        trackPaint.setColor(Color.LTGRAY);
        trackPaint.setStrokeWidth(2 * density);
        progressPaint.setColor(Color.rgb(0x2f, 0x80, 0xed));
        progressPaint.setStrokeWidth(3 * density);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(10 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public float getMax() {
        return max;
    }

    public synchronized void setMax(float max) {
        this.max = Math.max(min, max);
        setProgress(progress);
    }

    public synchronized void setTickCount(int tickCount) {
        this.tickCount = Math.max(0, tickCount);
        setProgress(progress);
    }

    public void hideThumbText(boolean hide) {
        hideThumbText = hide;
        invalidate();
    }

    public int getProgress() {
        return Math.round(progress);
    }

    public synchronized float getProgressFloat() {
        return progress;
    }

    public synchronized void setProgress(float value) {
        progress = snap(Math.max(min, Math.min(max, value)));
        invalidate();
    }

    /** The fork's one-tick step: moves one tick (one unit without ticks) right or left. */
    public void stepOneTick(boolean toRight) {
        float step = tickCount > 1 ? (max - min) / (tickCount - 1) : 1f;
        setProgress(progress + (toRight ? step : -step));
        notifySeeking(false);
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        this.listener = listener;
    }

    private float snap(float value) {
        if (tickCount <= 1 || max <= min) {
            return value;
        }
        float step = (max - min) / (tickCount - 1);
        return min + Math.round((value - min) / step) * step;
    }

    private void notifySeeking(boolean fromUser) {
        if (listener != null) {
            SeekParams params = new SeekParams(this);
            params.progress = getProgress();
            params.progressFloat = progress;
            params.fromUser = fromUser;
            listener.onSeeking(params);
        }
    }

    private float trackLeft() {
        return getPaddingLeft() + 12 * getResources().getDisplayMetrics().density;
    }

    private float trackRight() {
        return getWidth() - getPaddingRight() - 12 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int h = (int) (36 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        float left = trackLeft();
        float right = trackRight();
        float x = max > min ? left + (right - left) * (progress - min) / (max - min) : left;
        canvas.drawLine(left, cy, right, cy, trackPaint);
        canvas.drawLine(left, cy, x, cy, progressPaint);
        if (tickCount > 1) {
            for (int i = 0; i < tickCount; i++) {
                float tx = left + (right - left) * i / (tickCount - 1);
                canvas.drawCircle(tx, cy, trackPaint.getStrokeWidth() * 1.5f, trackPaint);
            }
        }
        canvas.drawCircle(x, cy, progressPaint.getStrokeWidth() * 3, progressPaint);
        if (!hideThumbText) {
            canvas.drawText(String.valueOf(getProgress()), x, cy - progressPaint.getStrokeWidth() * 4, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float left = trackLeft();
        float right = trackRight();
        float fraction = right > left ? (event.getX() - left) / (right - left) : 0f;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                setProgress(min + fraction * (max - min));
                notifySeeking(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                setProgress(min + fraction * (max - min));
                notifySeeking(true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
