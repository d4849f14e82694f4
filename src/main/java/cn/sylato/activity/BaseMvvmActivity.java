package cn.sylato.activity;

import androidx.databinding.ViewDataBinding;

import cn.sylato.mvvm.base.BaseActivity;
import cn.sylato.mvvm.base.BaseViewModel;

/**
 * Base of the app's MVVM pages outside the common settings pages (device setup, pay, data
 * analysis, ...): a data-bound layout with its view model.
 */
public abstract class BaseMvvmActivity<V extends ViewDataBinding, VM extends BaseViewModel> extends BaseActivity<V, VM> {
}
