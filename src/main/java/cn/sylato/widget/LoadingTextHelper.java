package cn.sylato.widget;

import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

/**
 * Animates "working" dots after a text: "text.", "text..", "text...", again and again, every
 * half second, until stopped.
 */
public class LoadingTextHelper {
    private static final long STEP_MS = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private TextView textView;
    private String text;
    private int dots;
    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            if (textView == null || text == null) {
                return;
            }
            dots = dots % 3 + 1;
            StringBuilder sb = new StringBuilder(text);
            for (int i = 0; i < dots; i++) {
                sb.append('.');
            }
            textView.setText(sb);
            handler.postDelayed(this, STEP_MS);
        }
    };

    public LoadingTextHelper(TextView textView) {
        this.textView = textView;
    }

    /** Starts the dots after this text on the view, replacing any running animation. */
    public void resetLoadingText(TextView textView, String text) {
        handler.removeCallbacks(step);
        this.textView = textView;
        this.text = text;
        this.dots = 0;
        handler.post(step);
    }

    /** Stops the dots, leaving the text as it is. */
    public void stop() {
        handler.removeCallbacks(step);
    }

    /** Stops and lets go of the view. */
    public void destroy() {
        stop();
        textView = null;
        text = null;
    }
}
