/*
 * Holds the landscape right bar's views, which are ImageViews for camera switch, fullscreen, mic,
 * photo and record, a Button for quality, and their LinearLayout, plus a slot for the live view
 * model. Static inflate and bind create the binding from R.layout.player_layout_land_right_bar.
 * The overloads without a component use DataBindingUtil's default component and forward to the
 * deprecated ones. setViewModel is abstract and must be implemented by a subclass; getViewModel
 * returns whatever was last stored, or null.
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
 * Views of the player_layout_land_right_bar layout.
 */
public abstract class PlayerLayoutLandRightBarBinding extends ViewDataBinding {
  /**
   * An ImageView here; in PlayerLayoutLandLeftBarBinding the field with this name is a Button.
   */
  @NonNull
  public final android.widget.ImageView btnSwitchCamera;

  @NonNull
  public final android.widget.ImageView ivLandFullscreen;

  @NonNull
  public final android.widget.LinearLayout landRightLl;

  @NonNull
  public final android.widget.ImageView micLandImg;

  @NonNull
  public final android.widget.ImageView photoLandImg;

  /**
   * Typed as Button despite the Img suffix, so callers get Button methods and cannot treat it as
   * an ImageView.
   */
  @NonNull
  public final android.widget.Button qualityLandImg;

  @NonNull
  public final android.widget.ImageView recLandImg;

  /**
   * Null until a subclass's setViewModel stores a value. It is reported under BR.viewModel.
   */
  @Bindable
  protected cn.sylato.player.viewmodel.LiveSingleFragmentViewModel mViewModel;

  /**
   * Arguments follow alphabetical field order. Five share the ImageView type, so a swap among them
   * compiles and binds the wrong view.
   */
  protected PlayerLayoutLandRightBarBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.ImageView btnSwitchCamera, android.widget.ImageView ivLandFullscreen, android.widget.LinearLayout landRightLl, android.widget.ImageView micLandImg, android.widget.ImageView photoLandImg, android.widget.Button qualityLandImg, android.widget.ImageView recLandImg) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnSwitchCamera = btnSwitchCamera;
    this.ivLandFullscreen = ivLandFullscreen;
    this.landRightLl = landRightLl;
    this.micLandImg = micLandImg;
    this.photoLandImg = photoLandImg;
    this.qualityLandImg = qualityLandImg;
    this.recLandImg = recLandImg;
  }

  public abstract void setViewModel(@Nullable cn.sylato.player.viewmodel.LiveSingleFragmentViewModel viewModel);

  @Nullable
  public cn.sylato.player.viewmodel.LiveSingleFragmentViewModel getViewModel() {
    // Returns the stored reference only; nothing is looked up or built here.
    return mViewModel;
  }

  @NonNull
  public static PlayerLayoutLandRightBarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // attachToRoot true adds the view to root; false uses root only for layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PlayerLayoutLandRightBarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<PlayerLayoutLandRightBarBinding>inflateInternal(inflater, R.layout.player_layout_land_right_bar, root, attachToRoot, component);
  }

  @NonNull
  public static PlayerLayoutLandRightBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PlayerLayoutLandRightBarBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Passes no parent, so the view is returned detached.
    return ViewDataBinding.<PlayerLayoutLandRightBarBinding>inflateInternal(inflater, R.layout.player_layout_land_right_bar, null, false, component);
  }

  public static PlayerLayoutLandRightBarBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PlayerLayoutLandRightBarBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast requires view to be the root of this layout.
    return (PlayerLayoutLandRightBarBinding)bind(component, view, R.layout.player_layout_land_right_bar);
  }
}
