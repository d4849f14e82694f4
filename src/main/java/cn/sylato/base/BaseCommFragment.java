package cn.sylato.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

import cn.sylato.mvvm.base.BaseViewModel;

/**
 * MVVM fragment base: inflates the layout through data binding, creates the view model
 * (initViewModel, or the type argument VM), binds it under initVariableId, lets it follow the
 * fragment's lifecycle and carries out its UI events on the host page.
 */
public abstract class BaseCommFragment<V extends ViewDataBinding, VM extends BaseViewModel> extends BaseSingleFragment {
    protected V binding;
    public VM viewModel;
    private int viewModelId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initParam();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, initContentView(inflater, container, savedInstanceState), container, false);
        return binding.getRoot();
    }

    /**
     * The view model is ready before the fragment's own registerRxBus (in super) runs.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        initViewDataBinding();
        registorUIChangeLiveDataCallBack();
        initData();
        initViewObservable();
        viewModel.registerRxBus();
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (viewModel != null) {
            viewModel.removeRxBus();
        }
        if (binding != null) {
            binding.unbind();
        }
    }

    @SuppressWarnings("unchecked")
    private void initViewDataBinding() {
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
            viewModel = (VM) ViewModelProviders.of(this).get(modelClass);
        }
        binding.setVariable(viewModelId, viewModel);
        binding.setLifecycleOwner(this);
        getLifecycle().addObserver(viewModel);
    }

    /**
     * Carries out the view model's UI events on the host page.
     */
    @SuppressWarnings("unchecked")
    public void registorUIChangeLiveDataCallBack() {
        viewModel.getUC().getShowDialogEvent().observe(this, title -> showDialog((String) title));
        viewModel.getUC().getDismissDialogEvent().observe(this, v -> dismissDialog());
        viewModel.getUC().getStartActivityEvent().observe(this, p -> {
            Map<String, Object> params = (Map<String, Object>) p;
            Intent intent = new Intent(getContext(), (Class<?>) params.get(BaseViewModel.ParameterField.CLASS));
            Bundle bundle = (Bundle) params.get(BaseViewModel.ParameterField.BUNDLE);
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            startActivity(intent);
        });
        viewModel.getUC().getFinishEvent().observe(this, v -> {
            FragmentActivity activity = getActivity();
            if (activity != null) activity.finish();
        });
    }

    /**
     * Reads the fragment's arguments; runs in onCreate.
     */
    public void initParam() {
    }

    /**
     * @return the layout to inflate
     */
    public abstract int initContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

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
}
