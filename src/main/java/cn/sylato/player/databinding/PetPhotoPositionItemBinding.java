/*
 * Typed binding for the pet_photo_position_item layout, which has no view fields and only the
 * root. The static inflate overloads create it from the layout, and the bind overloads attach to
 * an existing view. Each overload without a component hands DataBindingUtil's default component to
 * its deprecated counterpart, which calls the ViewDataBinding helper with this layout's id.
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
 * One pet photo position.
 */
public abstract class PetPhotoPositionItemBinding extends ViewDataBinding {
  /**
   * Without view fields, callers use getRoot() to reach the item's views.
   */
  protected PetPhotoPositionItemBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static PetPhotoPositionItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Forwards the caller's arguments plus the default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PetPhotoPositionItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // root receives the view only when attachToRoot is true.
    return ViewDataBinding.<PetPhotoPositionItemBinding>inflateInternal(inflater, R.layout.pet_photo_position_item, root, attachToRoot, component);
  }

  @NonNull
  public static PetPhotoPositionItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PetPhotoPositionItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // No parent, so the caller must add the root to a container itself.
    return ViewDataBinding.<PetPhotoPositionItemBinding>inflateInternal(inflater, R.layout.pet_photo_position_item, null, false, component);
  }

  public static PetPhotoPositionItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PetPhotoPositionItemBinding bind(@NonNull View view, @Nullable Object component) {
    // Works only for a view inflated from pet_photo_position_item, whose id is fixed here.
    return (PetPhotoPositionItemBinding)bind(component, view, R.layout.pet_photo_position_item);
  }
}
