// Stand-in for the guide-overlay library (com.guide.lib, not served here):
// one step of a guide: the view it points at and the hint shown next to it.
package com.guide.lib;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

public class GuideViewBundle {
    /** Told when this step comes on screen. */
    public interface GuideViewShowListener {
        void onGuideViewShow();
    }

    View targetView;
    GuideViewShowListener showListener;
    View hintView;
    int outlineType;
    int hintViewDirection;
    boolean dismissOnClicked;
    int skipBtnPosition;
    boolean hintScreenCenterAlign;
    final int[] transparentSpace = new int[4];
    final int[] hintViewMargin = new int[4];
    final int[] textViewMargin = new int[4];
    final int[] imageViewMargin = new int[4];

    private GuideViewBundle() {
    }

    public static class Builder {
        private final GuideViewBundle bundle = new GuideViewBundle();

        public Builder setTargetView(View targetView) {
            bundle.targetView = targetView;
            return this;
        }

        public Builder setOutlineType(int outlineType) {
            bundle.outlineType = outlineType;
            return this;
        }

        /** The hint view to show; textView (inside it) gets the text when it is a TextView. */
        public Builder setHintView(View hintView, View textView, String text) {
            bundle.hintView = hintView;
            if (textView instanceof TextView) {
                ((TextView) textView).setText(text);
            }
            return this;
        }

        public Builder setDismissOnClicked(boolean dismissOnClicked) {
            bundle.dismissOnClicked = dismissOnClicked;
            return this;
        }

        public Builder setHintViewDirection(int direction) {
            bundle.hintViewDirection = direction;
            return this;
        }

        public Builder setTransparentSpace(int left, int top, int right, int bottom) {
            set(bundle.transparentSpace, left, top, right, bottom);
            return this;
        }

        public Builder setHintViewMargin(int left, int top, int right, int bottom) {
            set(bundle.hintViewMargin, left, top, right, bottom);
            return this;
        }

        public Builder setTextViewMargin(int left, int top, int right, int bottom) {
            set(bundle.textViewMargin, left, top, right, bottom);
            return this;
        }

        public Builder setImageViewMargin(int left, int top, int right, int bottom) {
            set(bundle.imageViewMargin, left, top, right, bottom);
            return this;
        }

        public Builder setSkipBtnPosition(int position) {
            bundle.skipBtnPosition = position;
            return this;
        }

        public Builder setGuideViewShowListener(GuideViewShowListener listener) {
            bundle.showListener = listener;
            return this;
        }

        /** Centres the hint horizontally on the screen. */
        public Builder setHintScreenCenterAlign(Context context, int offset) {
            bundle.hintScreenCenterAlign = true;
            bundle.hintViewMargin[0] += offset;
            return this;
        }

        private static void set(int[] target, int left, int top, int right, int bottom) {
            target[0] = left;
            target[1] = top;
            target[2] = right;
            target[3] = bottom;
        }

        public GuideViewBundle build() {
            return bundle;
        }
    }
}
