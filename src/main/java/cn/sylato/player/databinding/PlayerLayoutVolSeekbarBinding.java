/*
 * Declares the volume slider layout binding: the root LinearLayout, the VerticalSeekBar inside it
 * and a LiveSingleFragmentViewModel variable. Static inflate and bind entry points hand
 * R.layout.player_layout_vol_seekbar to the data-binding runtime. The overloads without a
 * component fill in DataBindingUtil's default. The Impl subclass supplies the two views through
 * this constructor and implements setViewModel.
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
 * Views of the player_layout_vol_seekbar layout.
 */
public abstract class PlayerLayoutVolSeekbarBinding extends ViewDataBinding {
  /**
   * Slot 1 of the mapped views, found through the vol_seekbar id.
   */
  @NonNull
  public final cn.sylato.widget.VerticalSeekBar volSeekbar;

  /**
   * Slot 0, the layout's root.
   */
  @NonNull
  public final android.widget.LinearLayout volSeekbarLl;

  @Bindable
  protected cn.sylato.player.viewmodel.LiveSingleFragmentViewModel mViewModel;

  protected PlayerLayoutVolSeekbarBinding(Object _bindingComponent, View _root, int _localFieldCount, cn.sylato.widget.VerticalSeekBar volSeekbar, android.widget.LinearLayout volSeekbarLl) {
    super(_bindingComponent, _root, _localFieldCount);
    this.volSeekbar = volSeekbar;
    this.volSeekbarLl = volSeekbarLl;
  }

  /**
   * The Impl stores the model, sets dirty bit 0x1, notifies listeners and requests a rebind.
   */
  public abstract void setViewModel(@Nullable cn.sylato.player.viewmodel.LiveSingleFragmentViewModel viewModel);

  @Nullable
  public cn.sylato.player.viewmodel.LiveSingleFragmentViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static PlayerLayoutVolSeekbarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PlayerLayoutVolSeekbarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<PlayerLayoutVolSeekbarBinding>inflateInternal(inflater, R.layout.player_layout_vol_seekbar, root, attachToRoot, component);
  }

  @NonNull
  public static PlayerLayoutVolSeekbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PlayerLayoutVolSeekbarBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // With no parent, the view gets no container layout params and comes back detached.
    return ViewDataBinding.<PlayerLayoutVolSeekbarBinding>inflateInternal(inflater, R.layout.player_layout_vol_seekbar, null, false, component);
  }

  public static PlayerLayoutVolSeekbarBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PlayerLayoutVolSeekbarBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view came from this layout.
    return (PlayerLayoutVolSeekbarBinding)bind(component, view, R.layout.player_layout_vol_seekbar);
  }
}
