/*
 * Holds the single MapView of the fragment_pet_fence_amap layout and offers static inflate and
 * bind overloads to obtain it. The overloads without a component forward DataBindingUtil's default
 * component to the deprecated overload that takes one. Those call the ViewDataBinding helpers with
 * this layout's id. mapEleFence is final and fixed by the constructor, so it stays the same view
 * for as long as callers hold the binding.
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
import com.amap.api.maps.MapView;

/**
 * Map of the pet electronic fence.
 */
public abstract class FragmentPetFenceAmapBinding extends ViewDataBinding {
  /**
   * The binding only hands out this view and passes none of the map's lifecycle calls to it.
   */
  @NonNull
  public final MapView mapEleFence;

  /**
   * The subclass passes 0 local fields, because this layout binds no data.
   */
  protected FragmentPetFenceAmapBinding(Object _bindingComponent, View _root, int _localFieldCount, MapView mapEleFence) {
    super(_bindingComponent, _root, _localFieldCount);
    this.mapEleFence = mapEleFence;
  }

  @NonNull
  public static FragmentPetFenceAmapBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentPetFenceAmapBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // Attaches to root only when attachToRoot is true; otherwise root only supplies layout
    // parameters.
    return ViewDataBinding.<FragmentPetFenceAmapBinding>inflateInternal(inflater, R.layout.fragment_pet_fence_amap, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentPetFenceAmapBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentPetFenceAmapBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Inflated without a parent, so the caller places the root view itself.
    return ViewDataBinding.<FragmentPetFenceAmapBinding>inflateInternal(inflater, R.layout.fragment_pet_fence_amap, null, false, component);
  }

  public static FragmentPetFenceAmapBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentPetFenceAmapBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id is fixed here, so the view must come from fragment_pet_fence_amap.
    return (FragmentPetFenceAmapBinding)bind(component, view, R.layout.fragment_pet_fence_amap);
  }
}
