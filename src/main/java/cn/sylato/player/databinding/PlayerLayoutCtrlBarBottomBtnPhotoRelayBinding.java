/*
 * Typed handle on the player_layout_ctrl_bar_bottom_btn_photo_relay layout. Its photo button is
 * paired with a LiveFourDeviceFragmentViewModel instead of the LiveSingleFragmentViewModel used by
 * the monitor, mute, pet recorder and photo bindings. The static inflate and bind methods each
 * reach a ViewDataBinding helper with this layout's id, which yields the subclass that fills
 * photoBtn and implements setViewModel. The overloads without a component pass DataBindingUtil's
 * default component.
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
 * Binding for the player_layout_ctrl_bar_bottom_btn_photo_relay layout (written by hand, as the data binding compiler would): one
 * field per view the code uses.
 */
public abstract class PlayerLayoutCtrlBarBottomBtnPhotoRelayBinding extends ViewDataBinding {
  /**
   * Set once from slot 1 of the subclass's bindings array.
   */
  @NonNull
  public final android.widget.ImageView photoBtn;

  /**
   * Typed for LiveFourDeviceFragmentViewModel; setVariable in the subclass casts incoming values
   * to this type.
   */
  @Bindable
  protected cn.sylato.player.viewmodel.LiveFourDeviceFragmentViewModel mViewModel;

  /**
   * The subclass passes 0 observable fields.
   */
  protected PlayerLayoutCtrlBarBottomBtnPhotoRelayBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.ImageView photoBtn) {
    super(_bindingComponent, _root, _localFieldCount);
    this.photoBtn = photoBtn;
  }

  public abstract void setViewModel(@Nullable cn.sylato.player.viewmodel.LiveFourDeviceFragmentViewModel viewModel);

  @Nullable
  public cn.sylato.player.viewmodel.LiveFourDeviceFragmentViewModel getViewModel() {
    return mViewModel;
  }

  /**
   * Adds the view to root only if attachToRoot is true.
   */
  @NonNull
  public static PlayerLayoutCtrlBarBottomBtnPhotoRelayBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates without a parent, using the null and false passed by the two-argument overload.
   */
  @NonNull
  public static PlayerLayoutCtrlBarBottomBtnPhotoRelayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Attaches to a view already inflated from this layout.
   */
  public static PlayerLayoutCtrlBarBottomBtnPhotoRelayBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PlayerLayoutCtrlBarBottomBtnPhotoRelayBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<PlayerLayoutCtrlBarBottomBtnPhotoRelayBinding>inflateInternal(inflater, R.layout.player_layout_ctrl_bar_bottom_btn_photo_relay, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static PlayerLayoutCtrlBarBottomBtnPhotoRelayBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<PlayerLayoutCtrlBarBottomBtnPhotoRelayBinding>inflateInternal(inflater, R.layout.player_layout_ctrl_bar_bottom_btn_photo_relay, null, false, component);
  }

  @Deprecated
  public static PlayerLayoutCtrlBarBottomBtnPhotoRelayBinding bind(@NonNull View view, @Nullable Object component) {
    return (PlayerLayoutCtrlBarBottomBtnPhotoRelayBinding)bind(component, view, R.layout.player_layout_ctrl_bar_bottom_btn_photo_relay);
  }
}
