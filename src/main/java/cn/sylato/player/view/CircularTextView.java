/*
 * Draws a filled circle behind the view's own text, centred and sized to the shorter side, with
 * the text in white and centred on top; an empty text draws no circle.
 */
package cn.sylato.player.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text (a preset's place in the cruise order) drawn inside a filled circle.
 */
public class CircularTextView extends AppCompatTextView {
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircularTextView(Context context) {
        this(context, null);
    }

    public CircularTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        circlePaint.setColor(0xFF00C2F3);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getText().length() > 0) {
            // Half the shorter side, so the circle always fits: a 40 × 60 px view gives a 20 px
            // radius at (20, 30).
            float radius = Math.min(getWidth(), getHeight()) / 2f;
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, circlePaint);
        }
        // The superclass draws the text after the circle, so the text lands on top of it.
        super.onDraw(canvas);
    }
}
