/*
 * Gives typed access to the fragment_pet_fence_map layout, which exposes no views as fields, only
 * the binding's root. The inflate overloads build the layout, and the bind overloads wrap a view
 * that was already inflated. Overloads without a component pass DataBindingUtil's default
 * component to the deprecated overload, which calls the ViewDataBinding helper with this layout's
 * id.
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
 * Map of the pet electronic fence.
 */
public abstract class FragmentPetFenceMapBinding extends ViewDataBinding {
  /**
   * There are no view fields, so callers reach the layout only through getRoot().
   */
  protected FragmentPetFenceMapBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static FragmentPetFenceMapBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Adds only the default component; root and attachToRoot pass through unchanged.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentPetFenceMapBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // Attaches to root only when attachToRoot is true.
    return ViewDataBinding.<FragmentPetFenceMapBinding>inflateInternal(inflater, R.layout.fragment_pet_fence_map, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentPetFenceMapBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentPetFenceMapBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Inflated with no parent and not attached.
    return ViewDataBinding.<FragmentPetFenceMapBinding>inflateInternal(inflater, R.layout.fragment_pet_fence_map, null, false, component);
  }

  public static FragmentPetFenceMapBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentPetFenceMapBinding bind(@NonNull View view, @Nullable Object component) {
    // The id of fragment_pet_fence_map is fixed, so the view must come from that layout.
    return (FragmentPetFenceMapBinding)bind(component, view, R.layout.fragment_pet_fence_map);
  }
}
