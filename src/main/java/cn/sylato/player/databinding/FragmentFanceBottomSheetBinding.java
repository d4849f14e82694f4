/*
 * Declares the typed view fields of the fragment_fance_bottom_sheet layout and the static ways to
 * obtain them. The inflate overloads build the views from the layout, and the bind overloads
 * attach to views that were already inflated. Each overload without a component argument passes
 * DataBindingUtil's default component to its deprecated twin, which does the work. The three
 * fields are final and set once in the constructor, so they name the same views for the life of
 * the binding.
 */
package cn.sylato.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.sylato.player.R;

/**
 * Bottom sheet of the pet fence screen: the fence switch and radius, notices and photo positions.
 */
public abstract class FragmentFanceBottomSheetBinding extends ViewDataBinding {
  /**
   * Root of the layout; the subclass clears its tag once the views are mapped.
   */
  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final SeekBar seekBarSettingR;

  @NonNull
  public final TextView tvElePicNum;

  /**
   * _localFieldCount is the number of observable slots the subclass needs; the bottom-sheet
   * subclass passes 0.
   */
  protected FragmentFanceBottomSheetBinding(Object _bindingComponent, View _root, int _localFieldCount, LinearLayout rootLayout, SeekBar seekBarSettingR, TextView tvElePicNum) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rootLayout = rootLayout;
    this.seekBarSettingR = seekBarSettingR;
    this.tvElePicNum = tvElePicNum;
  }

  @NonNull
  public static FragmentFanceBottomSheetBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Keeps the caller's root and attach choice and adds only the default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentFanceBottomSheetBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // The view goes into root only when attachToRoot is true; otherwise root only supplies layout
    // parameters.
    return ViewDataBinding.<FragmentFanceBottomSheetBinding>inflateInternal(inflater, R.layout.fragment_fance_bottom_sheet, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentFanceBottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentFanceBottomSheetBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // With no parent, the layout is inflated on its own and nothing is attached.
    return ViewDataBinding.<FragmentFanceBottomSheetBinding>inflateInternal(inflater, R.layout.fragment_fance_bottom_sheet, null, false, component);
  }

  public static FragmentFanceBottomSheetBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentFanceBottomSheetBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id is fixed here, so the view must have been inflated from
    // fragment_fance_bottom_sheet.
    return (FragmentFanceBottomSheetBinding)bind(component, view, R.layout.fragment_fance_bottom_sheet);
  }
}
