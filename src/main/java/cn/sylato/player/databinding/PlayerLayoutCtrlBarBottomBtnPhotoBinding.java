/*
 * Typed access to the player_layout_ctrl_bar_bottom_btn_photo layout: a public photo button field,
 * a bindable LiveSingleFragmentViewModel and static factories. Inflating and binding both go
 * through ViewDataBinding helpers given this layout's id. Those helpers return the subclass that
 * sets the button and implements setViewModel. The overloads without a component supply
 * DataBindingUtil's default component.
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
 * Views of the player_layout_ctrl_bar_bottom_btn_photo layout.
 */
public abstract class PlayerLayoutCtrlBarBottomBtnPhotoBinding extends ViewDataBinding {
  /**
   * The subclass attaches the view model's photo click command to this button.
   */
  @NonNull
  public final android.widget.ImageView photoBtn;

  /**
   * getViewModel returns this value as stored, which is null before any setViewModel call.
   */
  @Bindable
  protected cn.sylato.player.viewmodel.LiveSingleFragmentViewModel mViewModel;

  protected PlayerLayoutCtrlBarBottomBtnPhotoBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.ImageView photoBtn) {
    super(_bindingComponent, _root, _localFieldCount);
    this.photoBtn = photoBtn;
  }

  public abstract void setViewModel(@Nullable cn.sylato.player.viewmodel.LiveSingleFragmentViewModel viewModel);

  @Nullable
  public cn.sylato.player.viewmodel.LiveSingleFragmentViewModel getViewModel() {
    return mViewModel;
  }

  /**
   * The view is added to root only when attachToRoot is true, and root may be null.
   */
  @NonNull
  public static PlayerLayoutCtrlBarBottomBtnPhotoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PlayerLayoutCtrlBarBottomBtnPhotoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<PlayerLayoutCtrlBarBottomBtnPhotoBinding>inflateInternal(inflater, R.layout.player_layout_ctrl_bar_bottom_btn_photo, root, attachToRoot, component);
  }

  /**
   * Detached inflation: the two-argument overload passes a null parent and false.
   */
  @NonNull
  public static PlayerLayoutCtrlBarBottomBtnPhotoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PlayerLayoutCtrlBarBottomBtnPhotoBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<PlayerLayoutCtrlBarBottomBtnPhotoBinding>inflateInternal(inflater, R.layout.player_layout_ctrl_bar_bottom_btn_photo, null, false, component);
  }

  public static PlayerLayoutCtrlBarBottomBtnPhotoBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Wraps an existing view from this layout and casts the helper's result to this type.
   */
  @Deprecated
  public static PlayerLayoutCtrlBarBottomBtnPhotoBinding bind(@NonNull View view, @Nullable Object component) {
    return (PlayerLayoutCtrlBarBottomBtnPhotoBinding)bind(component, view, R.layout.player_layout_ctrl_bar_bottom_btn_photo);
  }
}
