/*
 * Gives typed access to two ImageViews, btn2eyeShowMode and btn3eye, of the
 * player_layout_playcloud_ctrl_bar_top_land_left layout and carries a PlayerMp4ViewModel variable.
 * The factories call ViewDataBinding.inflateInternal or bind straight away with
 * DataBindingUtil.getDefaultComponent(). PlayerLayoutPlaycloudCtrlBarTopLandLeftBindingImpl
 * extends this class and implements setViewModel.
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

/**
 * Binding for the player_layout_playcloud_ctrl_bar_top_land_left layout (the player's left bar in landscape): one field a view the code uses.
 */
public abstract class PlayerLayoutPlaycloudCtrlBarTopLandLeftBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.ImageView btn2eyeShowMode;

  @NonNull
  public final android.widget.ImageView btn3eye;

  /**
   * Written by the subclass's setViewModel and returned unchanged by getViewModel, so it is null
   * before that call.
   */
  @Bindable
  protected cn.sylato.player.viewmodel.PlayerMp4ViewModel mViewModel;

  /**
   * The argument order (btn2eyeShowMode, then btn3eye) is what the subclass follows when it casts
   * its bindings slots 2 and 1.
   */
  protected PlayerLayoutPlaycloudCtrlBarTopLandLeftBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.ImageView btn2eyeShowMode,
      android.widget.ImageView btn3eye) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btn2eyeShowMode = btn2eyeShowMode;
    this.btn3eye = btn3eye;
  }

  public abstract void setViewModel(@Nullable cn.sylato.player.viewmodel.PlayerMp4ViewModel viewModel);

  @Nullable
  public cn.sylato.player.viewmodel.PlayerMp4ViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static PlayerLayoutPlaycloudCtrlBarTopLandLeftBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // The given root is the parent for layout parameters, and attachToRoot decides whether the
    // inflated view is added to it.
    return ViewDataBinding.<PlayerLayoutPlaycloudCtrlBarTopLandLeftBinding>inflateInternal(inflater, cn.sylato.player.R.layout.player_layout_playcloud_ctrl_bar_top_land_left, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static PlayerLayoutPlaycloudCtrlBarTopLandLeftBinding inflate(@NonNull LayoutInflater inflater) {
    return ViewDataBinding.<PlayerLayoutPlaycloudCtrlBarTopLandLeftBinding>inflateInternal(inflater, cn.sylato.player.R.layout.player_layout_playcloud_ctrl_bar_top_land_left, null, false, DataBindingUtil.getDefaultComponent());
  }

  public static PlayerLayoutPlaycloudCtrlBarTopLandLeftBinding bind(@NonNull View view) {
    // The cast succeeds only when the library returns a binding for this layout.
    return (PlayerLayoutPlaycloudCtrlBarTopLandLeftBinding) bind(DataBindingUtil.getDefaultComponent(), view, cn.sylato.player.R.layout.player_layout_playcloud_ctrl_bar_top_land_left);
  }
}
