/*
 * Declares the typed view holder for activity_setting_defence, from the settings module's
 * resources. It holds an included DetailTitleBinding, a reset button, a rvTeskAdd TextView, a task
 * ListView and a bindable DefenceSettingViewModel. A subclass supplies the views through the
 * protected constructor and implements setViewModel. All three factories defer to DataBindingUtil,
 * which finds the binding class for the layout.
 */
package com.eldania.uboxpro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of activity_setting_defence: the detection schedule of a device: its tasks, add and reset.
 */
public abstract class ActivitySettingDefenceBinding extends ViewDataBinding {
  /**
   * Binding of the detail_title include, a different title type from the DetailTitleViewBinding
   * used in other layouts.
   */
  @NonNull
  public final com.eldania.uboxpro.databinding.DetailTitleBinding detailTitle;

  @NonNull
  public final android.widget.Button resetBtn;

  /**
   * Declared as a TextView, although its name starts with rv.
   */
  @NonNull
  public final android.widget.TextView rvTeskAdd;

  @NonNull
  public final android.widget.ListView taskLv;

  /**
   * Null until setViewModel stores a value; getViewModel returns it unchanged.
   */
  @Bindable
  protected cn.sylato.device.tape.DefenceSettingViewModel mViewModel;

  /**
   * The subclass passes 0 as _localFieldCount, so no observable field ids are tracked.
   */
  protected ActivitySettingDefenceBinding(Object _bindingComponent, View _root, int _localFieldCount, com.eldania.uboxpro.databinding.DetailTitleBinding detailTitle, android.widget.Button resetBtn, android.widget.TextView rvTeskAdd, android.widget.ListView taskLv) {
    super(_bindingComponent, _root, _localFieldCount);
    this.detailTitle = detailTitle;
    this.resetBtn = resetBtn;
    this.rvTeskAdd = rvTeskAdd;
    this.taskLv = taskLv;
  }

  /**
   * Implementations should store the value in mViewModel, because getViewModel reads that field.
   */
  public abstract void setViewModel(@Nullable cn.sylato.device.tape.DefenceSettingViewModel viewModel);

  @Nullable
  public cn.sylato.device.tape.DefenceSettingViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static ActivitySettingDefenceBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // The tree is attached only when root is non-null and attachToRoot is true.
    return DataBindingUtil.inflate(inflater, cn.sylato.settings.R.layout.activity_setting_defence, root, attachToRoot);
  }

  @NonNull
  public static ActivitySettingDefenceBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching.
    return DataBindingUtil.inflate(inflater, cn.sylato.settings.R.layout.activity_setting_defence, null, false);
  }

  /**
   * DataBindingUtil works out the layout from the view, so no layout id is passed.
   */
  public static ActivitySettingDefenceBinding bind(@NonNull View view) {
    return DataBindingUtil.bind(view);
  }
}
