package cn.sylato.base;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import cn.sylato.mvvm.R;
import cn.sylato.mvvm.base.BaseActivity;
import cn.sylato.mvvm.base.LoadingDialog;
import cn.sylato.util.ActivityHelper;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Fragment base: bus subscriptions for the life of its view (registerRxBus, addSubscribe),
 * whether it is in front (isOnActive), saved settings and toasts (getHelper) and a wait dialog.
 */
public class BaseSingleFragment extends Fragment {

    /** Whether the fragment is resumed, so dialogs and UI updates may be shown. */
    public boolean isOnActive = false;

    private CompositeDisposable mCompositeDisposable;
    private ActivityHelper mHelper;
    private LoadingDialog loadingDialog;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        registerRxBus();
    }

    /**
     * Subscribe to bus events here (with addSubscribe); runs once the view exists.
     */
    public void registerRxBus() {
    }

    /**
     * Keeps the subscription until the fragment's view is destroyed.
     */
    public void addSubscribe(Disposable disposable) {
        if (mCompositeDisposable == null) {
            mCompositeDisposable = new CompositeDisposable();
        }
        mCompositeDisposable.add(disposable);
    }

    @Override
    public void onResume() {
        super.onResume();
        isOnActive = true;
    }

    @Override
    public void onPause() {
        isOnActive = false;
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mCompositeDisposable != null) {
            mCompositeDisposable.clear();
        }
    }

    public ActivityHelper getHelper() {
        if (mHelper == null) {
            mHelper = new ActivityHelper(requireActivity());
        }
        return mHelper;
    }

    /** A short toast with this text. */
    public void showToast(String msg) {
        getHelper().showMessage(msg);
    }

    public void showToast(int resId) {
        getHelper().showMessage(resId);
    }

    /** A toast of this kind (ActivityHelper's message types). */
    public void showToast(int resId, int type) {
        getHelper().showMessage(resId, type);
    }

    /**
     * Shows the loading dialog with this text until dismissDialog.
     */
    public void showDialog(String text) {
        showDialog(text, 0);
    }

    /**
     * Shows the loading dialog with this text; it closes itself after timeout seconds (never
     * when 0).
     */
    public void showDialog(String text, int timeout) {
        loadingDialog().show(text, timeout, null, true, null);
    }

    /**
     * Shows the wait dialog for at most 20 seconds.
     */
    public void showWaitDialog() {
        showWaitDialog(20, true);
    }

    public void showWaitDialog(int timeout) {
        showWaitDialog(timeout, true);
    }

    /**
     * Shows the wait dialog; it closes itself after timeout seconds (never when 0). Back closes
     * it when cancelable.
     */
    public void showWaitDialog(int timeout, boolean cancelable) {
        loadingDialog().show(getString(R.string.comm_com_wait), timeout, null, cancelable, null);
    }

    /**
     * Shows the wait dialog with no timeout when timeout is 0; onCancel runs when the user cancels
     * it with back.
     */
    public void showWaitDialog(int timeout, String timeoutMessage, Runnable onCancel) {
        loadingDialog().show(getString(R.string.comm_com_wait), timeout, timeoutMessage, true, onCancel);
    }

    public void dismissWaitDialog() {
        dismissDialog();
    }

    public void dismissDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    private LoadingDialog loadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(requireContext());
        }
        return loadingDialog;
    }

    /**
     * The host page's night mode rule, or the system's when the host has none.
     */
    public boolean isNightMode() {
        BaseActivity<?, ?> host = host();
        if (host != null) return host.isNightMode();
        return (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    private BaseActivity<?, ?> host() {
        FragmentActivity activity = getActivity();
        return activity instanceof BaseActivity ? (BaseActivity<?, ?>) activity : null;
    }
}
