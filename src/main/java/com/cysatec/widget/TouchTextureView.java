package com.cysatec.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.TextureView;
import android.view.ViewConfiguration;

import com.cysatec.Device;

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
    /** The camera shown here (the relay page reads it straight off the view). */
    public Device device;
    private boolean livePage;
    /** Which lens this surface shows: 1 the main (turning) lens, 4 a fixed ("gun") lens. */
    private int showPosition;
    private FloatingAimPlayerView[] otherMonitors;
    private boolean relay;
    private boolean relay4View;
    private boolean enableScale = true;
    private boolean zOrderTop;

    public TouchTextureView(Context context) {
        this(context, null);
    }

    public TouchTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                notifyTextureViewDoubleClick(TouchTextureView.this);
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                scaled = enableScale;
                return enableScale;
            }
        });
    }

    public void addTextureViewClickListener(TextureViewClickListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void notifyTextureViewDoubleClick(TouchTextureView view) {
        for (TextureViewClickListener listener : listeners) {
            listener.onTextureViewDoubleClick(view);
        }
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public Device getDevice() {
        return device;
    }

    public void setIsLivePage(boolean livePage) {
        this.livePage = livePage;
    }

    public void setShowPosition(int showPosition) {
        this.showPosition = showPosition;
    }

    /** A fixed lens: a tap there aims the turning lens (the aim is shown on it). */
    public boolean isGun() {
        return showPosition == 4;
    }

    /** The views of the other lenses of the same camera, which a double tap swaps with. */
    public void setOtherMonitor(FloatingAimPlayerView monitor1, FloatingAimPlayerView monitor2, FloatingAimPlayerView monitor3) {
        otherMonitors = new FloatingAimPlayerView[]{monitor1, monitor2, monitor3};
    }

    public void setRelay(boolean relay) {
        this.relay = relay;
    }

    /** One of four relay cameras shown side by side: a double tap enlarges it instead of swapping. */
    public void setRelay4View(boolean relay4View) {
        this.relay4View = relay4View;
    }

    public boolean isRelay4View() {
        return relay4View;
    }

    public void setEnableScale(boolean enableScale) {
        this.enableScale = enableScale;
    }

    /** Whether this surface is the small window drawn over the large one. */
    public void setZOrderOnTop(boolean onTop) {
        this.zOrderTop = onTop;
    }

    public boolean isZOrderTop() {
        return zOrderTop;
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
