/*
 * Exposes the afCalibrationCover view and the layoutCtrlBarBottom linear layout of the
 * player_layout_ctrl_bar_bottom layout, together with the LiveSingleFragmentViewModel bound to it.
 * PlayerLayoutCtrlBarBottomBindingImpl extends this class: it finds both views, passes them to the
 * constructor here and implements setViewModel. The static inflate and bind methods hand the
 * layout id to ViewDataBinding, which creates the binding.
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
 * Bottom control bar of the live screen: the buttons are added into layoutCtrlBarBottom by CtrlBarBottom.
 */
public abstract class PlayerLayoutCtrlBarBottomBinding extends ViewDataBinding {
  /**
   * Typed as a plain View, so only View methods are reachable without a cast.
   */
  @NonNull
  public final android.view.View afCalibrationCover;

  @NonNull
  public final android.widget.LinearLayout layoutCtrlBarBottom;

  /**
   * Stored by the subclass's setViewModel, which also marks the bindings dirty and queues a
   * rebind.
   */
  @Bindable
  protected cn.sylato.player.viewmodel.LiveSingleFragmentViewModel mViewModel;

  /**
   * The subclass passes bindings[2] as afCalibrationCover and bindings[1] as layoutCtrlBarBottom,
   * so the argument order decides which view lands in which field.
   */
  protected PlayerLayoutCtrlBarBottomBinding(Object _bindingComponent, View _root, int _localFieldCount, android.view.View afCalibrationCover, android.widget.LinearLayout layoutCtrlBarBottom) {
    super(_bindingComponent, _root, _localFieldCount);
    this.afCalibrationCover = afCalibrationCover;
    this.layoutCtrlBarBottom = layoutCtrlBarBottom;
  }

  public abstract void setViewModel(@Nullable cn.sylato.player.viewmodel.LiveSingleFragmentViewModel viewModel);

  @Nullable
  public cn.sylato.player.viewmodel.LiveSingleFragmentViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static PlayerLayoutCtrlBarBottomBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PlayerLayoutCtrlBarBottomBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<PlayerLayoutCtrlBarBottomBinding>inflateInternal(inflater, R.layout.player_layout_ctrl_bar_bottom, root, attachToRoot, component);
  }

  @NonNull
  public static PlayerLayoutCtrlBarBottomBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PlayerLayoutCtrlBarBottomBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<PlayerLayoutCtrlBarBottomBinding>inflateInternal(inflater, R.layout.player_layout_ctrl_bar_bottom, null, false, component);
  }

  public static PlayerLayoutCtrlBarBottomBinding bind(@NonNull View view) {
    // Expects the root view of this layout as inflated elsewhere, such as inside a larger screen
    // layout.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PlayerLayoutCtrlBarBottomBinding bind(@NonNull View view, @Nullable Object component) {
    return (PlayerLayoutCtrlBarBottomBinding)bind(component, view, R.layout.player_layout_ctrl_bar_bottom);
  }
}
