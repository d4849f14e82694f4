package cn.sylato.player.base;

import androidx.databinding.ViewDataBinding;

import cn.sylato.base.BaseCommActivity;
import cn.sylato.mvvm.base.BaseViewModel;

/**
 * Base class of the player activities (live, relay live, frequently viewed). They use the common
 * MVVM page as it is.
 */
public abstract class BasePlayerActivity<V extends ViewDataBinding, VM extends BaseViewModel> extends BaseCommActivity<V, VM> {
}
