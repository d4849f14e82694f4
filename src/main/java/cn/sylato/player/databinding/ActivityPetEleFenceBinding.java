/*
 * Abstract data-binding class for the activity_pet_ele_fence layout. It holds the layout's three
 * id'd views as final fields: the orientation image, the included live title bar, and the
 * low-power tip text. Its static inflate and bind methods pass the layout id to ViewDataBinding,
 * which builds the layout's concrete binding. The overloads without a component fill in
 * DataBindingUtil's default component and call the deprecated ones.
 */
package cn.sylato.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.sylato.player.R;

/**
 * Pet electronic fence screen: title bar, the map and the settings sheet.
 */
public abstract class ActivityPetEleFenceBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivOrientation;

  /**
   * A nested binding for the included player_activity_live_title layout rather than a plain view,
   * so the title's own bindings are run through this one.
   */
  @NonNull
  public final PlayerActivityLiveTitleBinding titleBar;

  @NonNull
  public final TextView tvTopTipLowPower;

  /**
   * _localFieldCount is the number of observable field slots the concrete class tracks.
   */
  protected ActivityPetEleFenceBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView ivOrientation, PlayerActivityLiveTitleBinding titleBar, TextView tvTopTipLowPower) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivOrientation = ivOrientation;
    this.titleBar = titleBar;
    this.tvTopTipLowPower = tvTopTipLowPower;
  }

  @NonNull
  public static ActivityPetEleFenceBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Passes the default component set on DataBindingUtil, which is null when none was set.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityPetEleFenceBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, root only supplies layout params and the new view is not added to
    // it.
    return ViewDataBinding.<ActivityPetEleFenceBinding>inflateInternal(inflater, R.layout.activity_pet_ele_fence, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityPetEleFenceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityPetEleFenceBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Null root and no attaching, so the view gets no parent layout params.
    return ViewDataBinding.<ActivityPetEleFenceBinding>inflateInternal(inflater, R.layout.activity_pet_ele_fence, null, false, component);
  }

  public static ActivityPetEleFenceBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityPetEleFenceBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only when the view was inflated from activity_pet_ele_fence.
    return (ActivityPetEleFenceBinding)bind(component, view, R.layout.activity_pet_ele_fence);
  }
}
