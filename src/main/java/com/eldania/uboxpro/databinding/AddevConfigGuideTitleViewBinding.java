/*
 * Holds typed references to the seven views of a step-header layout, so pages can reach them
 * without findViewById. It declares no variables, and the concrete subclass supplies the view
 * lookup. Instances come from the static inflate, which inflates the layout and returns the
 * binding, or from bind on a view already inflated from that layout.
 */
package com.eldania.uboxpro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of addev_config_guide_title, the three-step progress header of the add-device pages:
 * an icon and a label per step and the line joining them.
 */
public abstract class AddevConfigGuideTitleViewBinding extends ViewDataBinding {
  @NonNull
  public final ImageView imageView1;

  @NonNull
  public final ImageView imageView2;

  @NonNull
  public final ImageView imageView3;

  @NonNull
  public final ImageView ivLineLeft;

  @NonNull
  public final TextView textView1;

  @NonNull
  public final TextView textView2;

  @NonNull
  public final TextView textView3;

  /**
   * Called only by the subclass, with the views it took out of the mapped array. Each field is
   * final and is set once here.
   */
  protected AddevConfigGuideTitleViewBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView imageView1, ImageView imageView2, ImageView imageView3, ImageView ivLineLeft, TextView textView1, TextView textView2, TextView textView3) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imageView1 = imageView1;
    this.imageView2 = imageView2;
    this.imageView3 = imageView3;
    this.ivLineLeft = ivLineLeft;
    this.textView1 = textView1;
    this.textView2 = textView2;
    this.textView3 = textView3;
  }

  @NonNull
  public static AddevConfigGuideTitleViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // When attachToRoot is false, root only supplies layout parameters, and the caller must add
    // the returned root view itself.
    return DataBindingUtil.inflate(inflater, cn.sylato.device.R.layout.addev_config_guide_title, root, attachToRoot);
  }

  public static AddevConfigGuideTitleViewBinding bind(@NonNull View view) {
    return DataBindingUtil.bind(view);
  }
}
