/*
 * Gives typed access to the LinearLayout layoutCtrlBarTopMiddle and the ImageView quanBtn of the
 * player_layout_playcloud_ctrl_bar_top_portrait layout and carries a PlayerMp4ViewModel variable.
 * The static factories call ViewDataBinding.inflateInternal or bind directly with
 * DataBindingUtil.getDefaultComponent(). PlayerLayoutPlaycloudCtrlBarTopPortraitBindingImpl fills
 * the fields and implements setViewModel.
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
 * Binding for the player_layout_playcloud_ctrl_bar_top_portrait layout (the player's top bar upright): one field a view the code uses.
 */
public abstract class PlayerLayoutPlaycloudCtrlBarTopPortraitBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.LinearLayout layoutCtrlBarTopMiddle;

  @NonNull
  public final android.widget.ImageView quanBtn;

  @Bindable
  protected cn.sylato.player.viewmodel.PlayerMp4ViewModel mViewModel;

  /**
   * The layout comes first and the image second, matching the subclass's casts of bindings slots 1
   * and 2.
   */
  protected PlayerLayoutPlaycloudCtrlBarTopPortraitBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.LinearLayout layoutCtrlBarTopMiddle,
      android.widget.ImageView quanBtn) {
    super(_bindingComponent, _root, _localFieldCount);
    this.layoutCtrlBarTopMiddle = layoutCtrlBarTopMiddle;
    this.quanBtn = quanBtn;
  }

  public abstract void setViewModel(@Nullable cn.sylato.player.viewmodel.PlayerMp4ViewModel viewModel);

  @Nullable
  public cn.sylato.player.viewmodel.PlayerMp4ViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static PlayerLayoutPlaycloudCtrlBarTopPortraitBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // The root parameter may be null. With attachToRoot true the inflated view is added to it.
    return ViewDataBinding.<PlayerLayoutPlaycloudCtrlBarTopPortraitBinding>inflateInternal(inflater, cn.sylato.player.R.layout.player_layout_playcloud_ctrl_bar_top_portrait, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static PlayerLayoutPlaycloudCtrlBarTopPortraitBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns a detached tree built with the default component.
    return ViewDataBinding.<PlayerLayoutPlaycloudCtrlBarTopPortraitBinding>inflateInternal(inflater, cn.sylato.player.R.layout.player_layout_playcloud_ctrl_bar_top_portrait, null, false, DataBindingUtil.getDefaultComponent());
  }

  public static PlayerLayoutPlaycloudCtrlBarTopPortraitBinding bind(@NonNull View view) {
    // Casts the library's result, which assumes the view came from this layout.
    return (PlayerLayoutPlaycloudCtrlBarTopPortraitBinding) bind(DataBindingUtil.getDefaultComponent(), view, cn.sylato.player.R.layout.player_layout_playcloud_ctrl_bar_top_portrait);
  }
}
