/*
 * Gives typed access to six views of the player_layout_playcloud_ctrl_bar_top_land layout: a
 * Button, four ImageViews and the RelativeLayout layoutCtrlBarTopLand. It also carries a
 * PlayerMp4ViewModel variable. Unlike the other bindings here, each factory calls
 * ViewDataBinding.inflateInternal or bind directly with DataBindingUtil.getDefaultComponent(), and
 * there are no overloads that take a component argument. A subclass must implement setViewModel
 * and supply the views through the protected constructor.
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
 * Binding for the player_layout_playcloud_ctrl_bar_top_land layout (the player's top bar in landscape): one field a view the code uses.
 */
public abstract class PlayerLayoutPlaycloudCtrlBarTopLandBinding extends ViewDataBinding {
  /**
   * Typed as a Button here, while the left-bar binding types its btn2eyeShowMode as an ImageView.
   */
  @NonNull
  public final android.widget.Button btn2eyeShowMode;

  @NonNull
  public final android.widget.ImageView landDownloadBtn;

  @NonNull
  public final android.widget.ImageView landIvBack;

  @NonNull
  public final android.widget.ImageView landPlayAudioBtn;

  @NonNull
  public final android.widget.ImageView landQuanBtn;

  @NonNull
  public final android.widget.RelativeLayout layoutCtrlBarTopLand;

  @Bindable
  protected cn.sylato.player.viewmodel.PlayerMp4ViewModel mViewModel;

  /**
   * The six views arrive in declaration order and are kept as final fields, so a subclass must
   * pass them in exactly this order.
   */
  protected PlayerLayoutPlaycloudCtrlBarTopLandBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.Button btn2eyeShowMode,
      android.widget.ImageView landDownloadBtn,
      android.widget.ImageView landIvBack,
      android.widget.ImageView landPlayAudioBtn,
      android.widget.ImageView landQuanBtn,
      android.widget.RelativeLayout layoutCtrlBarTopLand) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btn2eyeShowMode = btn2eyeShowMode;
    this.landDownloadBtn = landDownloadBtn;
    this.landIvBack = landIvBack;
    this.landPlayAudioBtn = landPlayAudioBtn;
    this.landQuanBtn = landQuanBtn;
    this.layoutCtrlBarTopLand = layoutCtrlBarTopLand;
  }

  public abstract void setViewModel(@Nullable cn.sylato.player.viewmodel.PlayerMp4ViewModel viewModel);

  @Nullable
  public cn.sylato.player.viewmodel.PlayerMp4ViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static PlayerLayoutPlaycloudCtrlBarTopLandBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // Calls inflateInternal directly with the default component and does not delegate to a
    // component overload.
    return ViewDataBinding.<PlayerLayoutPlaycloudCtrlBarTopLandBinding>inflateInternal(inflater, cn.sylato.player.R.layout.player_layout_playcloud_ctrl_bar_top_land, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static PlayerLayoutPlaycloudCtrlBarTopLandBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the returned root still has to be added to a container.
    return ViewDataBinding.<PlayerLayoutPlaycloudCtrlBarTopLandBinding>inflateInternal(inflater, cn.sylato.player.R.layout.player_layout_playcloud_ctrl_bar_top_land, null, false, DataBindingUtil.getDefaultComponent());
  }

  public static PlayerLayoutPlaycloudCtrlBarTopLandBinding bind(@NonNull View view) {
    // Casts the library's result to this type, which relies on the view having been inflated from
    // this layout.
    return (PlayerLayoutPlaycloudCtrlBarTopLandBinding) bind(DataBindingUtil.getDefaultComponent(), view, cn.sylato.player.R.layout.player_layout_playcloud_ctrl_bar_top_land);
  }
}
