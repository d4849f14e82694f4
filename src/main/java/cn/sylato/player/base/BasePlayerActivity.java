package cn.sylato.player.base;

import androidx.databinding.ViewDataBinding;

import cn.sylato.base.BaseCommActivity;
import cn.sylato.mvvm.base.BaseViewModel;

/**
 * Base class of the player activities (live, relay live, frequently viewed). They use the common
 * MVVM page with a title they set themselves.
 */
public abstract class BasePlayerActivity<V extends ViewDataBinding, VM extends BaseViewModel> extends BaseCommActivity<V, VM> {

    /** Shows the title (the device's name, ...) in the page's own title view. */
    public abstract void setTitle(String title);
}
