package cn.sylato.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A row of five stars; tapping a star rates up to it (a tap on its left half gives a half star
 * when half stars are on) and tells the listener.
 */
public class RatingStarView extends LinearLayout {
    private static final int STAR_COUNT = 5;

    public interface OnRatingChangeListener {
        void onRatingChange(float rating);
    }

    private final ImageView[] stars = new ImageView[STAR_COUNT];
    private float rating;
    private boolean halfStarEnabled = true;
    private OnRatingChangeListener listener;

    public RatingStarView(Context context) {
        this(context, null);
    }

    public RatingStarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < STAR_COUNT; i++) {
            final int index = i;
            ImageView star = new ImageView(context);
            star.setOnTouchListener((v, event) -> {
                if (event.getAction() == android.view.MotionEvent.ACTION_UP) {
                    boolean half = halfStarEnabled && event.getX() < v.getWidth() / 2f;
                    setRating(index + (half ? 0.5f : 1f));
                    if (listener != null) {
                        listener.onRatingChange(rating);
                    }
                    v.performClick();
                }
                return true;
            });
            stars[i] = star;
            addView(star, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        setRating(0);
    }

    public void setRating(float rating) {
        this.rating = Math.max(0, Math.min(STAR_COUNT, rating));
        for (int i = 0; i < STAR_COUNT; i++) {
            stars[i].setImageResource(this.rating >= i + 0.5f
                    ? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off);
        }
    }


    public void setHalfStarEnabled(boolean halfStarEnabled) {
        this.halfStarEnabled = halfStarEnabled;
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        this.listener = listener;
    }
}
