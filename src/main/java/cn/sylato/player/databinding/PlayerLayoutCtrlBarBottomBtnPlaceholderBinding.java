/*
 * Binding for the player_layout_ctrl_bar_bottom_btn_placeholder layout with no view fields and no
 * variables. It therefore declares no setViewModel, and its constructor only forwards to
 * ViewDataBinding. The static inflate and bind overloads pass this layout's id to ViewDataBinding
 * helpers, which create the concrete instance. The overloads without a component argument use
 * DataBindingUtil's default component.
 */
package cn.sylato.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.sylato.player.R;

/**
 * An empty cell that keeps a button's width in the live bottom bar.
 */
public abstract class PlayerLayoutCtrlBarBottomBtnPlaceholderBinding extends ViewDataBinding {
  /**
   * Only passes its arguments on, since there are no views to store.
   */
  protected PlayerLayoutCtrlBarBottomBtnPlaceholderBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  /**
   * root may be null, and the view joins it only when attachToRoot is true.
   */
  @NonNull
  public static PlayerLayoutCtrlBarBottomBtnPlaceholderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PlayerLayoutCtrlBarBottomBtnPlaceholderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<PlayerLayoutCtrlBarBottomBtnPlaceholderBinding>inflateInternal(inflater, R.layout.player_layout_ctrl_bar_bottom_btn_placeholder, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and does not attach.
   */
  @NonNull
  public static PlayerLayoutCtrlBarBottomBtnPlaceholderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PlayerLayoutCtrlBarBottomBtnPlaceholderBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<PlayerLayoutCtrlBarBottomBtnPlaceholderBinding>inflateInternal(inflater, R.layout.player_layout_ctrl_bar_bottom_btn_placeholder, null, false, component);
  }

  /**
   * Wraps an already inflated view of this layout instead of inflating a new one.
   */
  public static PlayerLayoutCtrlBarBottomBtnPlaceholderBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PlayerLayoutCtrlBarBottomBtnPlaceholderBinding bind(@NonNull View view, @Nullable Object component) {
    return (PlayerLayoutCtrlBarBottomBtnPlaceholderBinding)bind(component, view, R.layout.player_layout_ctrl_bar_bottom_btn_placeholder);
  }
}
