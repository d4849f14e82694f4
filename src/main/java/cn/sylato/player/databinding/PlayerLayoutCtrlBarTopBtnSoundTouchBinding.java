/*
 * Declares the binding type for the player_layout_ctrl_bar_top_btn_sound_touch layout. It exposes
 * the btnSoundTouch ImageView and a bindable LiveSingleFragmentViewModel, and a subclass
 * implements setViewModel. Every static inflate or bind overload resolves to
 * ViewDataBinding.inflateInternal or the base bind with this layout's id. The forms without a
 * component argument pass DataBindingUtil's default component, and each result is cast to this
 * type.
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
 * Views of the player_layout_ctrl_bar_top_btn_sound_touch layout.
 */
public abstract class PlayerLayoutCtrlBarTopBtnSoundTouchBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.ImageView btnSoundTouch;

  @Bindable
  protected cn.sylato.player.viewmodel.LiveSingleFragmentViewModel mViewModel;

  /**
   * btnSoundTouch is resolved by the subclass from the inflated views. _localFieldCount goes
   * straight to ViewDataBinding.
   */
  protected PlayerLayoutCtrlBarTopBtnSoundTouchBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.ImageView btnSoundTouch) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnSoundTouch = btnSoundTouch;
  }

  public abstract void setViewModel(@Nullable cn.sylato.player.viewmodel.LiveSingleFragmentViewModel viewModel);

  @Nullable
  public cn.sylato.player.viewmodel.LiveSingleFragmentViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static PlayerLayoutCtrlBarTopBtnSoundTouchBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component so adapters registered app-wide also apply to this layout.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PlayerLayoutCtrlBarTopBtnSoundTouchBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates the layout under root and attaches it only if attachToRoot is true, then returns
    // its binding.
    return ViewDataBinding.<PlayerLayoutCtrlBarTopBtnSoundTouchBinding>inflateInternal(inflater, R.layout.player_layout_ctrl_bar_top_btn_sound_touch, root, attachToRoot, component);
  }

  @NonNull
  public static PlayerLayoutCtrlBarTopBtnSoundTouchBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the deprecated component overload: inflates with no parent.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PlayerLayoutCtrlBarTopBtnSoundTouchBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Null parent and no attach flag give a detached tree that the caller must add to a container.
    return ViewDataBinding.<PlayerLayoutCtrlBarTopBtnSoundTouchBinding>inflateInternal(inflater, R.layout.player_layout_ctrl_bar_top_btn_sound_touch, null, false, component);
  }

  public static PlayerLayoutCtrlBarTopBtnSoundTouchBinding bind(@NonNull View view) {
    // Binds an existing sound-touch view using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PlayerLayoutCtrlBarTopBtnSoundTouchBinding bind(@NonNull View view, @Nullable Object component) {
    // Looks up or creates the binding for the given view by this layout's id.
    return (PlayerLayoutCtrlBarTopBtnSoundTouchBinding)bind(component, view, R.layout.player_layout_ctrl_bar_top_btn_sound_touch);
  }
}
