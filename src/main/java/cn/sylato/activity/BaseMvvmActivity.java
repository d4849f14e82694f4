package cn.sylato.activity;

import androidx.databinding.ViewDataBinding;

import cn.sylato.mvvm.base.BaseActivity;
import cn.sylato.mvvm.base.BaseViewModel;
import cn.sylato.util.ActivityHelper;

/**
 * Base of the app's MVVM pages outside the common settings pages (device setup, pay, data
 * analysis, ...): a data-bound layout with its view model, saved settings and toasts.
 */
public abstract class BaseMvvmActivity<V extends ViewDataBinding, VM extends BaseViewModel> extends BaseActivity<V, VM> {
    private ActivityHelper mHelper;

    /**
     * Created on first use and kept for the life of the page.
     */
    public ActivityHelper getHelper() {
        if (mHelper == null) {
            mHelper = new ActivityHelper(this);
        }
        return mHelper;
    }

    public void showToast(String msg) {
        getHelper().showMessage(msg);
    }

    public void showToast(int resId) {
        getHelper().showMessage(resId);
    }
}
