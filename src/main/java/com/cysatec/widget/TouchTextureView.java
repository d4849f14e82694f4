package com.cysatec.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.TextureView;
import android.view.ViewConfiguration;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The surface a video picture is drawn on, which tells its listeners about taps: a single tap
 * when a touch ends (with whether the finger moved or pinched, where it went down and came up,
 * and the view's size), and double taps.
 */
public class TouchTextureView extends TextureView {

    public interface TextureViewClickListener {
        /**
         * A touch ended. moved: the finger travelled further than a tap; scaled: two fingers
         * pinched. Positions are in the view's pixels.
         */
        void onTextureViewClick(TouchTextureView view, boolean moved, boolean scaled, int downX, int downY,
                                int width, int height, int upX, int upY);

        void onTextureViewDoubleClick(TouchTextureView view);
    }

    private final List<TextureViewClickListener> listeners = new CopyOnWriteArrayList<>();
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean moved;
    private boolean scaled;

    public TouchTextureView(Context context) {
        this(context, null);
    }

    public TouchTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                for (TextureViewClickListener listener : listeners) {
                    listener.onTextureViewDoubleClick(TouchTextureView.this);
                }
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                scaled = true;
                return true;
            }
        });
    }

    public void addTextureViewClickListener(TextureViewClickListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                moved = false;
                scaled = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop) {
                    moved = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                for (TextureViewClickListener listener : listeners) {
                    listener.onTextureViewClick(this, moved, scaled, (int) downX, (int) downY,
                            getMeasuredWidth(), getMeasuredHeight(), (int) event.getX(), (int) event.getY());
                }
                break;
            default:
                break;
        }
        return true;
    }
}
