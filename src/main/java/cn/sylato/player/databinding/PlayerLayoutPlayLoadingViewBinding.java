/*
 * Gives typed access to the GifView and the TextView tv of the player_layout_play_loading_view
 * layout and carries a LiveSingleFragmentViewModel variable. Callers obtain it through the static
 * inflate and bind factories. Each factory reaches ViewDataBinding.inflateInternal or bind with
 * this layout's id, and the overloads without a component use
 * DataBindingUtil.getDefaultComponent(). The abstract setViewModel has to be supplied by a
 * subclass.
 */
package cn.sylato.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.sylato.player.R;

/**
 * Views of the player_layout_play_loading_view layout.
 */
public abstract class PlayerLayoutPlayLoadingViewBinding extends ViewDataBinding {
  @NonNull
  public final com.cunoraz.gifview.library.GifView gifView;

  @NonNull
  public final android.widget.TextView tv;

  /**
   * Set only through a subclass's setViewModel; until then getViewModel returns null.
   */
  @Bindable
  protected cn.sylato.player.viewmodel.LiveSingleFragmentViewModel mViewModel;

  /**
   * Both views are final once assigned, so a binding always refers to the GifView and TextView of
   * the one tree it was built for.
   */
  protected PlayerLayoutPlayLoadingViewBinding(Object _bindingComponent, View _root, int _localFieldCount, com.cunoraz.gifview.library.GifView gifView, android.widget.TextView tv) {
    super(_bindingComponent, _root, _localFieldCount);
    this.gifView = gifView;
    this.tv = tv;
  }

  public abstract void setViewModel(@Nullable cn.sylato.player.viewmodel.LiveSingleFragmentViewModel viewModel);

  @Nullable
  public cn.sylato.player.viewmodel.LiveSingleFragmentViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static PlayerLayoutPlayLoadingViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // Routes through the four-argument overload with the default component, keeping a single place
    // that names the layout id.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PlayerLayoutPlayLoadingViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<PlayerLayoutPlayLoadingViewBinding>inflateInternal(inflater, R.layout.player_layout_play_loading_view, root, attachToRoot, component);
  }

  @NonNull
  public static PlayerLayoutPlayLoadingViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PlayerLayoutPlayLoadingViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // No parent is given, so the caller must attach the returned root view to a container.
    return ViewDataBinding.<PlayerLayoutPlayLoadingViewBinding>inflateInternal(inflater, R.layout.player_layout_play_loading_view, null, false, component);
  }

  public static PlayerLayoutPlayLoadingViewBinding bind(@NonNull View view) {
    // Uses the default component. The library matches the view against this layout's id before
    // returning a binding.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PlayerLayoutPlayLoadingViewBinding bind(@NonNull View view, @Nullable Object component) {
    return (PlayerLayoutPlayLoadingViewBinding)bind(component, view, R.layout.player_layout_play_loading_view);
  }
}
