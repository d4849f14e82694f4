/*
 * Keeps a rating from 0 to 5 and draws five cells of equal width, each holding a grey star with a
 * gold copy clipped to the filled share. Touch down, move and up turn the x position into a rating
 * rounded up to a whole or half star. That value is applied through setRating, and the listener is
 * told only when it changed. A direct setRating call does not notify.
 */
package cn.sylato.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Five stars to rate with: a tap or a drag across them sets the rating (in whole or, when
 * enabled, half stars) and tells the listener.
 */
public class RatingStarView extends View {

    public interface OnRatingChangeListener {
        void onRatingChange(float rating);
    }

    private static final int STARS = 5;
    private final Paint onPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint offPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float rating;
    private boolean halfStarEnabled;
    private OnRatingChangeListener listener;

    public RatingStarView(Context context) {
        this(context, null);
    }

    public RatingStarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        onPaint.setColor(Color.rgb(0xFF, 0xB4, 0x00));
        offPaint.setColor(Color.rgb(0xDD, 0xDD, 0xDD));
    }

    public void setHalfStarEnabled(boolean enabled) {
        this.halfStarEnabled = enabled;
    }

    public void setRating(float rating) {
        // Out-of-range values are clamped, so 7 becomes 5 and -1 becomes 0. Fractions such as 3.3
        // are kept and drawn as a partly filled star.
        this.rating = Math.max(0, Math.min(STARS, rating));
        invalidate();
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE
                || event.getAction() == MotionEvent.ACTION_UP) {
            // These actions are consumed so that the moves and the release that follow a touch
            // still arrive.
            float starWidth = getWidth() / (float) STARS;
            float raw = starWidth <= 0 ? 0 : event.getX() / starWidth;
            // With a view 500 wide each star is 100, and x 230 gives raw 2.3. Whole stars round up
            // to 3; half stars give ceil(4.6) / 2 = 2.5.
            float value = halfStarEnabled ? (float) Math.ceil(raw * 2) / 2f : (float) Math.ceil(raw);
            // A touch never gives 0: x 0 becomes 1, or 0.5 with half stars, and a touch past the
            // right edge becomes 5.
            value = Math.max(halfStarEnabled ? 0.5f : 1f, Math.min(STARS, value));
            // Touch values are multiples of 0.5 and exact in a float, so an equal value can be
            // detected and no repeated notice is sent.
            if (value != rating) {
                setRating(value);
                if (listener != null) {
                    listener.onRatingChange(value);
                }
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float starWidth = getWidth() / (float) STARS;
        // Each star is 90% of the smaller of its cell width and the view height, so it fits inside
        // the cell.
        float size = Math.min(starWidth, getHeight()) * 0.9f;
        for (int i = 0; i < STARS; i++) {
            float cx = starWidth * i + starWidth / 2;
            float cy = getHeight() / 2f;
            Path star = starPath(cx, cy, size / 2);
            canvas.drawPath(star, offPaint);
            // Share of star i to fill; a rating of 3.5 gives 1, 1, 1, 0.5, 0.
            float fill = Math.max(0, Math.min(1, rating - i));
            if (fill > 0) {
                canvas.save();
                // The clip runs from the star's left edge across its filled share of the star's
                // size.
                canvas.clipRect(cx - size / 2, 0, cx - size / 2 + size * fill, getHeight());
                canvas.drawPath(star, onPaint);
                canvas.restore();
            }
        }
    }

    /**
     * Ten points alternate between the outer radius r and an inner radius of 0.4r, every π/5
     * starting straight up at π/2. y is subtracted because screen y grows downward.
     */
    private static Path starPath(float cx, float cy, float r) {
        Path path = new Path();
        for (int k = 0; k < 10; k++) {
            double angle = Math.PI / 2 + k * Math.PI / 5;
            float radius = k % 2 == 0 ? r : r * 0.4f;
            float x = cx + (float) (radius * Math.cos(angle));
            float y = cy - (float) (radius * Math.sin(angle));
            if (k == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        path.close();
        return path;
    }
}
