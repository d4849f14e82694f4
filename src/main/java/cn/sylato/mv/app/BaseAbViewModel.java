package cn.sylato.mv.app;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.ArrayRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import cn.sylato.mvvm.base.BaseModel;
import cn.sylato.mvvm.base.BaseViewModel;
import cn.sylato.util.ActivityHelper;
import cn.sylato.util.ActivityManager;
import io.reactivex.functions.Consumer;

/**
 * The app's view model base: saved settings and toasts (getHelper), strings, and whether its page
 * is started (isActivityRunning) and in front (isOnActive), so late callbacks can be dropped.
 */
public class BaseAbViewModel<M extends BaseModel> extends BaseViewModel<M> implements Consumer<Object> {
    /** Between the page's onStart and onStop. */
    public boolean isActivityRunning = false;
    /** Between the page's onResume and onPause. */
    public boolean isOnActive = false;

    /** Seconds the wait dialog of showTimeDialog() stays at most. */
    private static final int DEFAULT_DIALOG_TIMEOUT = 20;

    private ActivityHelper mHelper;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile Runnable dialogTimeout;

    public BaseAbViewModel(@NonNull Application application) {
        super(application);
    }

    public BaseAbViewModel(@NonNull Application application, M model) {
        super(application, model);
    }

    public ActivityHelper getHelper() {
        if (mHelper == null) {
            mHelper = new ActivityHelper(getApplication());
        }
        return mHelper;
    }

    public String getString(@StringRes int resId) {
        return getApplication().getString(resId);
    }

    public String getString(@StringRes int resId, Object... formatArgs) {
        return getApplication().getString(resId, formatArgs);
    }

    /** Receives the RxBus events the page's view model subscribed to; view models override it. */
    @Override
    public void accept(Object o) {
    }

    public String[] getStringArray(@ArrayRes int resId) {
        return getApplication().getResources().getStringArray(resId);
    }

    public void showToast(String msg) {
        getHelper().showMessage(msg);
    }

    public void showToast(@StringRes int resId) {
        showToast(getString(resId));
    }

    /**
     * Closes the open pages of this class.
     */
    public void finishActivity(Class<?> cls) {
        ActivityManager.getAppManager().finishActivity(cls);
    }

    /**
     * Asks the page to show its wait dialog for at most 20 seconds.
     */
    public void showTimeDialog() {
        showTimeDialog(null, DEFAULT_DIALOG_TIMEOUT, null);
    }

    public void showTimeDialog(int timeoutSecond, String text) {
        showTimeDialog(text, timeoutSecond, null);
    }

    /**
     * Asks the page to show its loading dialog with text (the default text when empty); unless
     * dismissDialog comes first, it is closed after timeoutSecond seconds (never when 0) and
     * timeoutMsg, if given, is toasted.
     */
    public void showTimeDialog(String text, int timeoutSecond, final String timeoutMsg) {
        showDialog(text);
        cancelDialogTimeout();
        if (timeoutSecond > 0) {
            final Runnable timeout = new Runnable() {
                @Override
                public void run() {
                    BaseAbViewModel.super.dismissDialog();
                    if (!TextUtils.isEmpty(timeoutMsg)) {
                        getHelper().showMessage(timeoutMsg);
                    }
                }
            };
            dialogTimeout = timeout;
            handler.postDelayed(timeout, timeoutSecond * 1000L);
        }
    }

    @Override
    public void dismissDialog() {
        cancelDialogTimeout();
        super.dismissDialog();
    }

    private void cancelDialogTimeout() {
        Runnable timeout = dialogTimeout;
        if (timeout != null) {
            handler.removeCallbacks(timeout);
            dialogTimeout = null;
        }
    }

    @Override
    protected void onCleared() {
        cancelDialogTimeout();
        super.onCleared();
    }

    @Override
    public void onStart() {
        super.onStart();
        isActivityRunning = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        isOnActive = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isOnActive = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        isActivityRunning = false;
    }
}
