/*
 * Abstract binding for activity_pet_photo_position, with no view fields and no variables. It only
 * offers the static ways to get a binding: inflate, with or without a parent, and bind to a view
 * that is already inflated. The overloads without a component pass DataBindingUtil's default
 * component to the deprecated ones, and those pass the layout id to ViewDataBinding.
 */
package cn.sylato.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.sylato.player.R;

/**
 * Pet photo positions screen.
 */
public abstract class ActivityPetPhotoPositionBinding extends ViewDataBinding {
  /**
   * The concrete class passes 0 here, since the layout has no observable fields.
   */
  protected ActivityPetPhotoPositionBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static ActivityPetPhotoPositionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // attachToRoot true adds the new view to root; false uses root only for layout params.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityPetPhotoPositionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // The layout id decides which concrete binding ViewDataBinding builds.
    return ViewDataBinding.<ActivityPetPhotoPositionBinding>inflateInternal(inflater, R.layout.activity_pet_photo_position, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityPetPhotoPositionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityPetPhotoPositionBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // A null root means no parent layout params are applied.
    return ViewDataBinding.<ActivityPetPhotoPositionBinding>inflateInternal(inflater, R.layout.activity_pet_photo_position, null, false, component);
  }

  public static ActivityPetPhotoPositionBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityPetPhotoPositionBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must come from activity_pet_photo_position for the cast to hold.
    return (ActivityPetPhotoPositionBinding)bind(component, view, R.layout.activity_pet_photo_position);
  }
}
