/*
 * Counts down in one-second steps on a main-looper Handler. start stores the time left, the
 * message and the listener, draws the text and posts the tick. Each tick subtracts a second,
 * redraws the mm:ss text, and either posts itself again or, at zero or below, stops and calls the
 * listener. pause removes pending ticks and resume posts one again, so leftMs and running hold all
 * the state. Detaching from the window pauses.
 */
package cn.sylato.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Locale;

/**
 * A countdown shown as minutes and seconds left. When it runs out it calls back with the message
 * it was started with. It can be paused and resumed.
 */
public class CountDownView extends AppCompatTextView {
    /** Told the message when the time has run out. */
    public interface OnTimeUp {
        void onTimeUp(String message);
    }

    private static final long TICK_MS = 1000L;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long leftMs;
    private String message;
    private OnTimeUp onTimeUp;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Every step is a full second; 2500 ms goes 1500, 500, then -500, so time up is
            // reported on the third tick, 3 s after start.
            leftMs -= TICK_MS;
            show();
            if (leftMs <= 0) {
                running = false;
                if (onTimeUp != null) {
                    onTimeUp.onTimeUp(message);
                }
            } else {
                handler.postDelayed(this, TICK_MS);
            }
        }
    };

    public CountDownView(Context context) {
        super(context);
    }

    public CountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start(long durationMs, String message, OnTimeUp onTimeUp) {
        // Removing any pending tick first keeps a restart from running two tick chains at once.
        handler.removeCallbacks(tick);
        this.leftMs = durationMs;
        this.message = message;
        this.onTimeUp = onTimeUp;
        show();
        running = true;
        handler.postDelayed(tick, TICK_MS);
    }

    public void pause() {
        running = false;
        handler.removeCallbacks(tick);
    }

    public void resume() {
        // Resuming does nothing once time is up or while the count is already running. Otherwise
        // the next tick comes a full second after resume.
        if (!running && leftMs > 0) {
            running = true;
            handler.postDelayed(tick, TICK_MS);
        }
    }

    private void show() {
        // Integer division rounds down, so 61999 ms shows 01:01, and a negative time shows 00:00.
        long seconds = Math.max(0, leftMs / 1000);
        setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        pause();
    }
}
