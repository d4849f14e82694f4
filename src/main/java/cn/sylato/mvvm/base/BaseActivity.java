package cn.sylato.mvvm.base;

import android.content.res.Configuration;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

import cn.sylato.mv.utils.UbiaAppUtils;
import cn.sylato.mvvm.R;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Page base of the MVVM screens: inflates the layout through data binding, creates the view
 * model (initViewModel, or the type argument VM), binds it to the layout under initVariableId,
 * lets it follow the page's lifecycle and carries out its UI events. It also keeps the page's
 * bus subscriptions, its loading/wait dialog and whether it is started and in front.
 */
public abstract class BaseActivity<V extends ViewDataBinding, VM extends BaseViewModel> extends AppCompatActivity {
    protected V binding;
    protected VM viewModel;
    private int viewModelId;
    /** Between onStart and onStop. */
    public boolean isActivityRunning = false;
    /** Between onResume and onPause, so dialogs may be shown. */
    public boolean isOnActive = false;
    private CompositeDisposable mCompositeDisposable;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initParam();
        initViewDataBinding(savedInstanceState);
        registorUIChangeLiveDataCallBack();
        initData();
        initViewObservable();
        viewModel.registerRxBus();
        registerRxBus();
    }

    @Override
    protected void onStart() {
        super.onStart();
        isActivityRunning = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isOnActive = true;
    }

    @Override
    protected void onPause() {
        isOnActive = false;
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        isActivityRunning = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (viewModel != null) {
            viewModel.removeRxBus();
        }
        if (binding != null) {
            binding.unbind();
        }
        if (mCompositeDisposable != null) {
            mCompositeDisposable.clear();
        }
    }

    @SuppressWarnings("unchecked")
    private void initViewDataBinding(Bundle savedInstanceState) {
        binding = DataBindingUtil.setContentView(this, initContentView(savedInstanceState));
        viewModelId = initVariableId();
        viewModel = initViewModel();
        if (viewModel == null) {
            Class modelClass;
            Type type = getClass().getGenericSuperclass();
            if (type instanceof ParameterizedType) {
                modelClass = (Class) ((ParameterizedType) type).getActualTypeArguments()[1];
            } else {
                modelClass = BaseViewModel.class;
            }
            viewModel = (VM) createViewModel(this, modelClass);
        }
        binding.setVariable(viewModelId, viewModel);
        binding.setLifecycleOwner(this);
        getLifecycle().addObserver(viewModel);
    }

    /**
     * Carries out the view model's UI events on this page.
     */
    protected void registorUIChangeLiveDataCallBack() {
        viewModel.getUC().getShowDialogEvent().observe(this, title -> showDialog((String) title));
        viewModel.getUC().getDismissDialogEvent().observe(this, v -> dismissDialog());
        viewModel.getUC().getStartActivityEvent().observe(this, p -> {
            Map<String, Object> params = (Map<String, Object>) p;
            Class<?> clz = (Class<?>) params.get(BaseViewModel.ParameterField.CLASS);
            Bundle bundle = (Bundle) params.get(BaseViewModel.ParameterField.BUNDLE);
            startActivity(clz, bundle);
        });
        viewModel.getUC().getFinishEvent().observe(this, v -> finish());
    }

    /**
     * Shows the loading dialog with the given text (the default loading text when empty) until
     * dismissDialog.
     */
    public void showDialog(String title) {
        loadingDialog().show(title, 0, null, true, null);
    }

    public void dismissDialog() {
        loadingDialog().dismiss();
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

    public void showWaitDialog(boolean cancelable) {
        showWaitDialog(20, cancelable);
    }

    /**
     * Shows the wait dialog; it closes itself after timeout seconds (never when 0). Back closes
     * it when cancelable.
     */
    public void showWaitDialog(int timeout, boolean cancelable) {
        loadingDialog().show(getString(R.string.comm_com_wait), timeout, null, cancelable, null);
    }

    /**
     * Shows the wait dialog; after timeout seconds (never when 0) it closes and toasts
     * timeoutMessage, if given. onCancel runs when the user cancels it with back.
     */
    public void showWaitDialog(int timeout, String timeoutMessage, Runnable onCancel) {
        loadingDialog().show(getString(R.string.comm_com_wait), timeout, timeoutMessage, true, onCancel);
    }

    /**
     * Shows the wait dialog with this text; it closes itself after timeout seconds (never when
     * 0). Back closes it when cancelable.
     */
    public void showWaitDialog(int timeout, String text, boolean cancelable) {
        loadingDialog().show(text, timeout, null, cancelable, null);
    }

    public void dismissWaitDialog() {
        dismissDialog();
    }

    private LoadingDialog loadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        return loadingDialog;
    }

    /**
     * Subscribe to bus events here (with addSubscribe); runs at the end of onCreate, once the
     * view model is set up.
     */
    public void registerRxBus() {
    }

    /**
     * Keeps the subscription until the page is destroyed.
     */
    public void addSubscribe(Disposable disposable) {
        if (mCompositeDisposable == null) {
            mCompositeDisposable = new CompositeDisposable();
        }
        mCompositeDisposable.add(disposable);
    }

    /**
     * Some brands are always dark (Ucon) or always light (Xega, Xega Pro); the rest follow the
     * system.
     */
    public boolean isNightMode() {
        if (UbiaAppUtils.isUcon()) return true;
        if (UbiaAppUtils.isXega() || UbiaAppUtils.isXegaPro()) return false;
        return (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * For XML onClick handlers: closes this page.
     */
    public void back(View v) {
        finish();
    }

    public void startActivity(Class<?> clz) {
        startActivity(clz, null);
    }

    public void startActivity(Class<?> clz, Bundle bundle) {
        Intent intent = new Intent(this, clz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    public VM getViewModel() {
        return viewModel;
    }

    /**
     * Reads the page's arguments; runs before the layout is set.
     */
    public void initParam() {
    }

    /**
     * @return the layout to inflate
     */
    public abstract int initContentView(Bundle savedInstanceState);

    /**
     * @return the BR id of the layout's view model variable
     */
    public abstract int initVariableId();

    /**
     * @return the view model to use, or null to create one of type VM
     */
    public VM initViewModel() {
        return null;
    }

    public void initData() {
    }

    public void initViewObservable() {
    }

    public <T extends ViewModel> T createViewModel(FragmentActivity activity, Class<T> cls) {
        return ViewModelProviders.of(activity).get(cls);
    }
}
