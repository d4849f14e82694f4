/*
 * Gives typed access to a vertical seek bar and the linear layout around it from the
 * player_layout_bri_seekbar layout, plus the LiveSingleFragmentViewModel they are bound to.
 * Instances come from the static inflate and bind methods, which let ViewDataBinding create the
 * layout's concrete binding. Its constructor sets both view fields once.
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
 * Views of the player_layout_bri_seekbar layout.
 */
public abstract class PlayerLayoutBriSeekbarBinding extends ViewDataBinding {
  @NonNull
  public final cn.sylato.widget.VerticalSeekBar briSeekbar;

  @NonNull
  public final android.widget.LinearLayout briSeekbarLl;

  @Bindable
  protected cn.sylato.player.viewmodel.LiveSingleFragmentViewModel mViewModel;

  /**
   * Both views are stored as passed; _localFieldCount is the number of observable fields
   * ViewDataBinding should listen to.
   */
  protected PlayerLayoutBriSeekbarBinding(Object _bindingComponent, View _root, int _localFieldCount, cn.sylato.widget.VerticalSeekBar briSeekbar, android.widget.LinearLayout briSeekbarLl) {
    super(_bindingComponent, _root, _localFieldCount);
    this.briSeekbar = briSeekbar;
    this.briSeekbarLl = briSeekbarLl;
  }

  public abstract void setViewModel(@Nullable cn.sylato.player.viewmodel.LiveSingleFragmentViewModel viewModel);

  @Nullable
  public cn.sylato.player.viewmodel.LiveSingleFragmentViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static PlayerLayoutBriSeekbarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PlayerLayoutBriSeekbarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<PlayerLayoutBriSeekbarBinding>inflateInternal(inflater, R.layout.player_layout_bri_seekbar, root, attachToRoot, component);
  }

  @NonNull
  public static PlayerLayoutBriSeekbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PlayerLayoutBriSeekbarBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<PlayerLayoutBriSeekbarBinding>inflateInternal(inflater, R.layout.player_layout_bri_seekbar, null, false, component);
  }

  public static PlayerLayoutBriSeekbarBinding bind(@NonNull View view) {
    // The view has to be the root of an inflated player_layout_bri_seekbar tree for the library to
    // match it to this binding.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PlayerLayoutBriSeekbarBinding bind(@NonNull View view, @Nullable Object component) {
    // Takes an explicit component in place of the default one; the non-deprecated overloads funnel
    // into these.
    return (PlayerLayoutBriSeekbarBinding)bind(component, view, R.layout.player_layout_bri_seekbar);
  }
}
