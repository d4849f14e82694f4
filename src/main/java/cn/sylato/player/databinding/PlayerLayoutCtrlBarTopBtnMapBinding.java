/*
 * Declares the binding type for the player_layout_ctrl_bar_top_btn_map layout. It holds the
 * btn_map ImageView and a bindable LiveSingleFragmentViewModel slot, and leaves setViewModel to a
 * subclass. Every static inflate or bind overload ends in ViewDataBinding.inflateInternal or the
 * base bind with this layout's id. The overloads without a component argument supply
 * DataBindingUtil's default component, and each result is cast to this type.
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
 * Views of the player_layout_ctrl_bar_top_btn_map layout.
 */
public abstract class PlayerLayoutCtrlBarTopBtnMapBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.ImageView btnMap;

  @Bindable
  protected cn.sylato.player.viewmodel.LiveSingleFragmentViewModel mViewModel;

  /**
   * _localFieldCount is the number of observable fields the subclass tracks. btnMap arrives
   * already looked up from the inflated tree.
   */
  protected PlayerLayoutCtrlBarTopBtnMapBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.ImageView btnMap) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnMap = btnMap;
  }

  public abstract void setViewModel(@Nullable cn.sylato.player.viewmodel.LiveSingleFragmentViewModel viewModel);

  @Nullable
  public cn.sylato.player.viewmodel.LiveSingleFragmentViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static PlayerLayoutCtrlBarTopBtnMapBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // Fills in the app-wide default component, so any binding adapters registered on it are used
    // for this layout.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PlayerLayoutCtrlBarTopBtnMapBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates this layout into root and attaches it there only when attachToRoot is true, then
    // returns the binding created for it.
    return ViewDataBinding.<PlayerLayoutCtrlBarTopBtnMapBinding>inflateInternal(inflater, R.layout.player_layout_ctrl_bar_top_btn_map, root, attachToRoot, component);
  }

  @NonNull
  public static PlayerLayoutCtrlBarTopBtnMapBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PlayerLayoutCtrlBarTopBtnMapBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // With a null parent and no attach, the view comes back detached, and the root's layout
    // parameters from XML are not applied by a parent.
    return ViewDataBinding.<PlayerLayoutCtrlBarTopBtnMapBinding>inflateInternal(inflater, R.layout.player_layout_ctrl_bar_top_btn_map, null, false, component);
  }

  public static PlayerLayoutCtrlBarTopBtnMapBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PlayerLayoutCtrlBarTopBtnMapBinding bind(@NonNull View view, @Nullable Object component) {
    // Looks up or creates the binding for a view already inflated from this layout, keyed by its
    // layout id.
    return (PlayerLayoutCtrlBarTopBtnMapBinding)bind(component, view, R.layout.player_layout_ctrl_bar_top_btn_map);
  }
}
