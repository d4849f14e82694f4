/*
 * Declares the binding type for the player_layout_ctrl_bar_top_btn_quality layout. It exposes
 * quality_btn as a Button, not an ImageView, and keeps a bindable LiveSingleFragmentViewModel that
 * a subclass sets. The non-deprecated factories add DataBindingUtil's default component and
 * delegate. The deprecated ones pass this layout's id to ViewDataBinding.inflateInternal or the
 * base bind.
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
 * Views of the player_layout_ctrl_bar_top_btn_quality layout.
 */
public abstract class PlayerLayoutCtrlBarTopBtnQualityBinding extends ViewDataBinding {
  /**
   * Declared as a Button, so the view with id quality_btn in the layout must be a Button, or the
   * cast in the subclass constructor fails.
   */
  @NonNull
  public final android.widget.Button qualityBtn;

  @Bindable
  protected cn.sylato.player.viewmodel.LiveSingleFragmentViewModel mViewModel;

  /**
   * qualityBtn arrives already resolved from the inflated tree. _localFieldCount is handed to
   * ViewDataBinding unchanged.
   */
  protected PlayerLayoutCtrlBarTopBtnQualityBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.Button qualityBtn) {
    super(_bindingComponent, _root, _localFieldCount);
    this.qualityBtn = qualityBtn;
  }

  public abstract void setViewModel(@Nullable cn.sylato.player.viewmodel.LiveSingleFragmentViewModel viewModel);

  @Nullable
  public cn.sylato.player.viewmodel.LiveSingleFragmentViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static PlayerLayoutCtrlBarTopBtnQualityBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // Supplies the app-wide default component before delegating.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PlayerLayoutCtrlBarTopBtnQualityBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates into root and attaches only when attachToRoot is true, then returns the binding for
    // the new tree.
    return ViewDataBinding.<PlayerLayoutCtrlBarTopBtnQualityBinding>inflateInternal(inflater, R.layout.player_layout_ctrl_bar_top_btn_quality, root, attachToRoot, component);
  }

  @NonNull
  public static PlayerLayoutCtrlBarTopBtnQualityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PlayerLayoutCtrlBarTopBtnQualityBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Null parent and no attach, so the caller must place the returned root into a container.
    return ViewDataBinding.<PlayerLayoutCtrlBarTopBtnQualityBinding>inflateInternal(inflater, R.layout.player_layout_ctrl_bar_top_btn_quality, null, false, component);
  }

  public static PlayerLayoutCtrlBarTopBtnQualityBinding bind(@NonNull View view) {
    // Binds an already inflated quality view with the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PlayerLayoutCtrlBarTopBtnQualityBinding bind(@NonNull View view, @Nullable Object component) {
    // Finds or creates the binding for the view by this layout's id and casts it to this type.
    return (PlayerLayoutCtrlBarTopBtnQualityBinding)bind(component, view, R.layout.player_layout_ctrl_bar_top_btn_quality);
  }
}
