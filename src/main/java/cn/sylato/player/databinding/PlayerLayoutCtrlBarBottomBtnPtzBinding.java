/*
 * Exposes the ptz layout to code: the ptzPanelImg image view and the view model slot. Static
 * factories either inflate the layout or attach to one already inflated. Every factory ends in
 * ViewDataBinding.inflateInternal or bind with this layout's id, and the overloads without a
 * component argument pass DataBindingUtil.getDefaultComponent(). The concrete subclass supplies
 * setViewModel and fills the fields.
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
 * Views of the player_layout_ctrl_bar_bottom_btn_ptz layout.
 */
public abstract class PlayerLayoutCtrlBarBottomBtnPtzBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.ImageView ptzPanelImg;

  /**
   * Written only by the subclass's setViewModel; getViewModel returns it as stored, so it may be
   * null.
   */
  @Bindable
  protected cn.sylato.player.viewmodel.LiveSingleFragmentViewModel mViewModel;

  /**
   * The local field count is how many observable fields the binding watches; the subclass passes
   * 0.
   */
  protected PlayerLayoutCtrlBarBottomBtnPtzBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.ImageView ptzPanelImg) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ptzPanelImg = ptzPanelImg;
  }

  public abstract void setViewModel(@Nullable cn.sylato.player.viewmodel.LiveSingleFragmentViewModel viewModel);

  @Nullable
  public cn.sylato.player.viewmodel.LiveSingleFragmentViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static PlayerLayoutCtrlBarBottomBtnPtzBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PlayerLayoutCtrlBarBottomBtnPtzBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<PlayerLayoutCtrlBarBottomBtnPtzBinding>inflateInternal(inflater, R.layout.player_layout_ctrl_bar_bottom_btn_ptz, root, attachToRoot, component);
  }

  @NonNull
  public static PlayerLayoutCtrlBarBottomBtnPtzBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PlayerLayoutCtrlBarBottomBtnPtzBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Null parent and attachToRoot false: the view is inflated without being added anywhere, so
    // the caller must attach getRoot() itself.
    return ViewDataBinding.<PlayerLayoutCtrlBarBottomBtnPtzBinding>inflateInternal(inflater, R.layout.player_layout_ctrl_bar_bottom_btn_ptz, null, false, component);
  }

  public static PlayerLayoutCtrlBarBottomBtnPtzBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PlayerLayoutCtrlBarBottomBtnPtzBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of an inflated ptz layout, or the cast to this type does not hold.
    return (PlayerLayoutCtrlBarBottomBtnPtzBinding)bind(component, view, R.layout.player_layout_ctrl_bar_bottom_btn_ptz);
  }
}
