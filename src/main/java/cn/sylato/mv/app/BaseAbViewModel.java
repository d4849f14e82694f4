package cn.sylato.mv.app;

import android.app.Application;

import androidx.annotation.ArrayRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import cn.sylato.mvvm.base.BaseModel;
import cn.sylato.mvvm.base.BaseViewModel;
import cn.sylato.util.ActivityHelper;
import cn.sylato.util.ActivityManager;

/**
 * The app's view model base: saved settings and toasts (getHelper), strings, and whether its page
 * is started (isActivityRunning) and in front (isOnActive), so late callbacks can be dropped.
 */
public class BaseAbViewModel<M extends BaseModel> extends BaseViewModel<M> {
    /** Between the page's onStart and onStop. */
    public boolean isActivityRunning = false;
    /** Between the page's onResume and onPause. */
    public boolean isOnActive = false;

    private ActivityHelper mHelper;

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

    public String[] getStringArray(@ArrayRes int resId) {
        return getApplication().getResources().getStringArray(resId);
    }

    public void showToast(String msg) {
        getHelper().showMessage(msg);
    }

    /**
     * Closes the open pages of this class.
     */
    public void finishActivity(Class<?> cls) {
        ActivityManager.getAppManager().finishActivity(cls);
    }

    /**
     * Asks the page to show its wait dialog until dismissDialog.
     */
    public void showTimeDialog() {
        showDialog();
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
