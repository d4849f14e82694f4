/*
 * Creates a ProgressBar with the activity's default style, starts it hidden and adds it to the
 * given root. In a FrameLayout it is centred by gravity, in any other ViewGroup it gets that
 * group's default parameters, and a root that is not a ViewGroup gets nothing.
 */
package cn.sylato.widget;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A spinner laid over the middle of a screen's root view, hidden until a load shows it.
 */
public class MyProgressBar {
    private final ProgressBar progressBar;

    public MyProgressBar(Activity activity, View rootView) {
        progressBar = new ProgressBar(activity);
        progressBar.setVisibility(View.GONE);
        // FrameLayout is tested first because it is also a ViewGroup, and only its parameters
        // carry the gravity that centres the spinner.
        if (rootView instanceof FrameLayout) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            ((FrameLayout) rootView).addView(progressBar, params);
        } else if (rootView instanceof ViewGroup) {
            ((ViewGroup) rootView).addView(progressBar);
        }
    }
}
