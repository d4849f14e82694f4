// Stand-in for the guide-overlay library (com.guide.lib, not served here):
// a full-screen dialog that shows the guide's steps one at a time: each step's hint appears
// below (or, near the bottom, above) its target; a tap goes to the next step, the skip button
// or the last step ends the guide.
package com.guide.lib;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

public class GuideViewFragment extends DialogFragment {
    public interface GuideViewClickListener {
        void onGuideViewOnclick();

        void onGuideViewSkip();

        void onDismiss();
    }

    private final List<GuideViewBundle> bundles = new ArrayList<>();
    private GuideViewClickListener listener;
    private FrameLayout root;
    private int index;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = new FrameLayout(inflater.getContext());
        root.setBackgroundColor(Color.argb(0x99, 0, 0, 0));
        root.setOnClickListener(v -> {
            if (listener != null) {
                listener.onGuideViewOnclick();
            }
            GuideViewBundle current = index < bundles.size() ? bundles.get(index) : null;
            if (current == null || current.dismissOnClicked) {
                next();
            }
        });
        showStep();
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            Window window = dialog.getWindow();
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    private void next() {
        index++;
        if (index >= bundles.size()) {
            dismissAllowingStateLoss();
        } else {
            showStep();
        }
    }

    private void showStep() {
        root.removeAllViews();
        if (index >= bundles.size()) {
            return;
        }
        GuideViewBundle step = bundles.get(index);
        if (step.showListener != null) {
            step.showListener.onGuideViewShow();
        }
        if (step.hintView != null) {
            if (step.hintView.getParent() instanceof ViewGroup) {
                ((ViewGroup) step.hintView.getParent()).removeView(step.hintView);
            }
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = step.hintViewMargin[0];
            params.rightMargin = step.hintViewMargin[2];
            if (step.hintScreenCenterAlign) {
                params.gravity = Gravity.CENTER_HORIZONTAL;
            }
            if (step.targetView != null) {
                int[] at = new int[2];
                step.targetView.getLocationOnScreen(at);
                int below = at[1] + step.targetView.getHeight() + step.hintViewMargin[1];
                int screenHeight = step.targetView.getResources().getDisplayMetrics().heightPixels;
                if (below > screenHeight * 2 / 3) {
                    params.gravity |= Gravity.BOTTOM;
                    params.bottomMargin = screenHeight - at[1] + step.hintViewMargin[3];
                } else {
                    params.topMargin = below;
                }
                if (!step.hintScreenCenterAlign) {
                    params.leftMargin += at[0];
                }
            }
            root.addView(step.hintView, params);
        }
        TextView skip = new TextView(root.getContext());
        skip.setText(android.R.string.cancel);
        skip.setTextColor(Color.WHITE);
        int pad = (int) (12 * root.getResources().getDisplayMetrics().density);
        skip.setPadding(pad, pad, pad, pad);
        skip.setOnClickListener(v -> {
            if (listener != null) {
                listener.onGuideViewSkip();
            }
            dismissAllowingStateLoss();
        });
        FrameLayout.LayoutParams skipParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
        root.addView(skip, skipParams);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDismiss();
        }
    }

    public static class Builder {
        private final List<GuideViewBundle> bundles = new ArrayList<>();
        private boolean cancelable = true;
        private GuideViewClickListener listener;

        public Builder addGuidViewBundle(GuideViewBundle bundle) {
            bundles.add(bundle);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setGuideViewClickListener(GuideViewClickListener listener) {
            this.listener = listener;
            return this;
        }

        public GuideViewFragment build() {
            GuideViewFragment fragment = new GuideViewFragment();
            fragment.bundles.addAll(bundles);
            fragment.listener = listener;
            fragment.setCancelable(cancelable);
            return fragment;
        }
    }
}
