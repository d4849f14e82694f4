/*
 * Holds typed references to the views of the player_activity_live layout, along with the included
 * title bar's own binding and the LiveActivityViewModel variable the layout can bind to. Callers
 * get an instance through one of the static inflate or bind methods. These all go through
 * ViewDataBinding, using the default binding component unless a component is passed in. A concrete
 * subclass supplies setViewModel and the binding pass. The view fields are final and assigned once
 * in the constructor, so they stay fixed for the life of the binding.
 */
package cn.sylato.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.sylato.player.R;
import cn.sylato.player.viewmodel.LiveActivityViewModel;

public abstract class PlayerActivityLiveBinding extends ViewDataBinding {
  @NonNull
  public final View afCalibrationCoverDownPart;

  @NonNull
  public final View afCalibrationCoverUpPart;

  @NonNull
  public final FrameLayout bottomZ0Container;

  @NonNull
  public final FrameLayout bottomZ1Container;

  @NonNull
  public final ImageView ivExpandStatusView;

  @NonNull
  public final FrameLayout playerFrameLayout;

  @NonNull
  public final PlayerActivityLiveTitleBinding titleBar;

  @NonNull
  public final RelativeLayout videoRoot;

  /**
   * Current view model. Only the subclass's setViewModel writes it, and getViewModel returns it
   * unchanged, so it is null until a model is set.
   */
  @Bindable
  protected LiveActivityViewModel mViewModel;

  /**
   * _localFieldCount is the number of observed local fields handed to ViewDataBinding;
   * PlayerActivityLiveBindingImpl passes 1, for the title bar binding.
   */
  public PlayerActivityLiveBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View afCalibrationCoverDownPart, View afCalibrationCoverUpPart, FrameLayout bottomZ0Container,
      FrameLayout bottomZ1Container, ImageView ivExpandStatusView, FrameLayout playerFrameLayout,
      PlayerActivityLiveTitleBinding titleBar, RelativeLayout videoRoot) {
    super(_bindingComponent, _root, _localFieldCount);
    this.afCalibrationCoverDownPart = afCalibrationCoverDownPart;
    this.afCalibrationCoverUpPart = afCalibrationCoverUpPart;
    this.bottomZ0Container = bottomZ0Container;
    this.bottomZ1Container = bottomZ1Container;
    this.ivExpandStatusView = ivExpandStatusView;
    this.playerFrameLayout = playerFrameLayout;
    this.titleBar = titleBar;
    this.videoRoot = videoRoot;
  }

  public abstract void setViewModel(@Nullable LiveActivityViewModel viewModel);

  @Nullable
  public LiveActivityViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static PlayerActivityLiveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default binding component; with attachToRoot true, the inflated layout is added
    // under root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static PlayerActivityLiveBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  public static PlayerActivityLiveBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PlayerActivityLiveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<PlayerActivityLiveBinding>inflateInternal(inflater, R.layout.player_activity_live, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static PlayerActivityLiveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null parent and attachToRoot false, so the returned root is attached nowhere and
    // the caller must add it to a view hierarchy.
    return ViewDataBinding.<PlayerActivityLiveBinding>inflateInternal(inflater, R.layout.player_activity_live, null, false, component);
  }

  @Deprecated
  public static PlayerActivityLiveBinding bind(@NonNull View view, @Nullable Object component) {
    // Asks ViewDataBinding for the binding of this view under the player_activity_live layout id,
    // then narrows the result to this type.
    return (PlayerActivityLiveBinding)bind(component, view, R.layout.player_activity_live);
  }
}
