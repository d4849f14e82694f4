package cn.sylato.mvvm.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import cn.sylato.mvvm.R;

/**
 * The loading dialog of a page: one dialog, reused, shown and dismissed on the main thread
 * whatever thread asks. A tap outside never closes it.
 */
public class LoadingDialog {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Dialog dialog;
    private String timeoutToast;
    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (!TextUtils.isEmpty(timeoutToast)) {
                Toast.makeText(context, timeoutToast, Toast.LENGTH_SHORT).show();
            }
            dismissNow();
        }
    };

    public LoadingDialog(Context context) {
        this.context = context;
    }

    /**
     * Shows text (the default loading text when empty). After timeoutSecond seconds (none when 0
     * or less) it closes itself and toasts timeoutToast if given. When cancelable, back closes
     * it, and onCancel, if given, then runs.
     */
    public void show(final String text, final int timeoutSecond, final String timeoutToast,
                     final boolean cancelable, final Runnable onCancel) {
        handler.post(() -> {
            if (dialog == null) {
                dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_progress_loading);
                dialog.setCanceledOnTouchOutside(false);
            }
            dialog.setCancelable(cancelable);
            TextView loadingText = dialog.findViewById(R.id.loading_text);
            if (!TextUtils.isEmpty(text)) {
                loadingText.setText(text);
            } else {
                loadingText.setText(R.string.comm_loading);
            }
            dialog.setOnCancelListener(d -> {
                handler.removeCallbacks(timeoutRunnable);
                if (onCancel != null) {
                    onCancel.run();
                }
            });
            dialog.show();
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            }
            handler.removeCallbacks(timeoutRunnable);
            if (timeoutSecond > 0) {
                this.timeoutToast = timeoutToast;
                handler.postDelayed(timeoutRunnable, timeoutSecond * 1000L);
            }
        });
    }

    public void dismiss() {
        handler.post(this::dismissNow);
    }

    private void dismissNow() {
        handler.removeCallbacks(timeoutRunnable);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
