/*
 * Gives typed access to four views of the player_layout_land_right_bar_relay layout (three
 * ImageViews and one LinearLayout) and carries a LiveFourDeviceFragmentViewModel variable. Callers
 * get an instance from the static inflate or bind factories. Every one of these ends in
 * ViewDataBinding.inflateInternal or bind with this layout's id, and the shorter overloads fill in
 * DataBindingUtil.getDefaultComponent(). The class is abstract, so a subclass must implement
 * setViewModel and pass the views it found to the protected constructor.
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
 * Binding for the player_layout_land_right_bar_relay layout (written by hand, as the data binding compiler would): one
 * field per view the code uses.
 */
public abstract class PlayerLayoutLandRightBarRelayBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.ImageView ivLandFullscreen;

  @NonNull
  public final android.widget.LinearLayout landRightLl;

  @NonNull
  public final android.widget.ImageView photoLandImg;

  @NonNull
  public final android.widget.ImageView photoModeImg;

  @Bindable
  protected cn.sylato.player.viewmodel.LiveFourDeviceFragmentViewModel mViewModel;

  /**
   * Stores the view arguments as final fields without checking them, so the caller must pass the
   * views already located in the inflated layout.
   */
  protected PlayerLayoutLandRightBarRelayBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.ImageView ivLandFullscreen, android.widget.LinearLayout landRightLl, android.widget.ImageView photoLandImg, android.widget.ImageView photoModeImg) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivLandFullscreen = ivLandFullscreen;
    this.landRightLl = landRightLl;
    this.photoLandImg = photoLandImg;
    this.photoModeImg = photoModeImg;
  }

  public abstract void setViewModel(@Nullable cn.sylato.player.viewmodel.LiveFourDeviceFragmentViewModel viewModel);

  @Nullable
  public cn.sylato.player.viewmodel.LiveFourDeviceFragmentViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static PlayerLayoutLandRightBarRelayBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates to the four-argument overload and reads the default component on each call instead
    // of caching it.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static PlayerLayoutLandRightBarRelayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  public static PlayerLayoutLandRightBarRelayBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PlayerLayoutLandRightBarRelayBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<PlayerLayoutLandRightBarRelayBinding>inflateInternal(inflater, R.layout.player_layout_land_right_bar_relay, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static PlayerLayoutLandRightBarRelayBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Inflates with no parent and attachToRoot false, so the caller must add the returned root
    // view to a container itself.
    return ViewDataBinding.<PlayerLayoutLandRightBarRelayBinding>inflateInternal(inflater, R.layout.player_layout_land_right_bar_relay, null, false, component);
  }

  @Deprecated
  public static PlayerLayoutLandRightBarRelayBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on the library returning a binding for this layout's id when given this
    // view.
    return (PlayerLayoutLandRightBarRelayBinding)bind(component, view, R.layout.player_layout_land_right_bar_relay);
  }
}
