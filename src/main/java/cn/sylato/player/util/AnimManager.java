package cn.sylato.player.util;

import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * Height animations the player screens use to fold a camera's picture away and back.
 */
public class AnimManager {

    private AnimManager() {
    }

    /**
     * Shrinks the view from its measured height to 0 over duration ms.
     */
    public static void animateHeightToZero(View view, long duration, AnimatorListenerAdapter listener) {
        animateHeight(view, view.getMeasuredHeight(), 0, duration, listener);
    }

    /**
     * Grows the view from its current height back to height over duration ms.
     */
    public static void animateHeightToOriginal(View view, int height, long duration, AnimatorListenerAdapter listener) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        int from = params != null && params.height >= 0 ? params.height : view.getMeasuredHeight();
        animateHeight(view, from, height, duration, listener);
    }

    private static void animateHeight(View view, int from, int to, long duration, AnimatorListenerAdapter listener) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(duration);
        animator.addUpdateListener(animation -> {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.height = (int) animation.getAnimatedValue();
            view.setLayoutParams(params);
        });
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
    }
}
