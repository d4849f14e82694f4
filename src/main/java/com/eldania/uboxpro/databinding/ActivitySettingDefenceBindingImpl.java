/*
 * Maps activity_setting_defence into five slots and assigns the typed fields. Rebinding is driven
 * by one dirty bit, 0x1, shared by invalidateAll, setViewModel and the property callback. Each of
 * these sets the bit under the binding's lock and requests a rebind. executeBindings clears the
 * bit and then runs the included title binding. Two static helpers turn nullable Integer values
 * into a View visibility or an on/off flag.
 */
package com.eldania.uboxpro.databinding;

import android.util.SparseIntArray;
import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.Observable;
import androidx.databinding.ViewDataBinding;

/**
 * Binds the views of activity_setting_defence by id and shows the view model's fields in them.
 */
public class ActivitySettingDefenceBindingImpl extends ActivitySettingDefenceBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    // Five slots: 0 is the root, 1 the title binding, 2 the task list, 3 the add text and 4 the
    // reset button.
    sIncludes = new ViewDataBinding.IncludedLayouts(5);
    sIncludes.setIncludes(0, new String[] {"detail_title"}, new int[] {1}, new int[] {cn.sylato.settings.R.layout.detail_title});
    // The constructor casts slots 2 to 4 by these indexes, so the two places must agree.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(cn.sylato.settings.R.id.task_lv, 2);
    sViewsWithIds.put(cn.sylato.settings.R.id.rv_tesk_add, 3);
    sViewsWithIds.put(cn.sylato.settings.R.id.reset_btn, 4);
  }

  /**
   * Only bit 0x1 is used. It starts with every bit set, so a pass is pending from construction.
   */
  private long mDirtyFlags = -1L;
  /**
   * The callback does not look at propertyId, so any property change on the object it watches
   * leads to a full pass.
   */
  private final Observable.OnPropertyChangedCallback fieldChanged = new Observable.OnPropertyChangedCallback() {
    @Override
    public void onPropertyChanged(Observable sender, int propertyId) {
      // Locks the outer binding, the same monitor the other flag updates use, so bits set from
      // different threads are not lost.
      synchronized (ActivitySettingDefenceBindingImpl.this) {
        mDirtyFlags |= 0x1L;
      }
      requestRebind();
    }
  };

  public ActivitySettingDefenceBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
  }

  private ActivitySettingDefenceBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // 0 local fields, which is why onFieldChange refuses every id.
    super(bindingComponent, root, 0
        , (com.eldania.uboxpro.databinding.DetailTitleBinding) bindings[1]
        , (android.widget.Button) bindings[4]
        , (android.widget.TextView) bindings[3]
        , (android.widget.ListView) bindings[2]
        );
    // Registers the title as a child binding before the root tag is set.
    setContainedBinding(this.detailTitle);
    ((View) bindings[0]).setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // Example: with pending bit 0x1 the next pass clears it and runs the title binding.
      mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    // Pending if this binding has the bit set or the title still has work.
    return detailTitle.hasPendingBindings();
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // Compares against the settings module's BR ids, which match this layout's variable.
    if (cn.sylato.settings.BR.viewModel == variableId) {
      setViewModel((cn.sylato.device.tape.DefenceSettingViewModel) variable);
      return true;
    }
    return false;
  }

  @Override
  public void setViewModel(@Nullable cn.sylato.device.tape.DefenceSettingViewModel viewModel) {
    if (mViewModel != null) {
    }
    this.mViewModel = viewModel;
    if (viewModel != null) {
    }
    // Uses the same bit as invalidateAll, so setting the view model leads to the same pass as a
    // full invalidation.
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      // Cleared without being read, because every pass does the same work.
      mDirtyFlags = 0;
    }
    cn.sylato.device.tape.DefenceSettingViewModel viewModel = mViewModel;
    if (viewModel != null) {
    }
    // The included title is run on every pass.
    executeBindingsOn(detailTitle);
  }

  /**
   * Turns a nullable Integer into a View visibility value. Null gives VISIBLE, and any other value
   * comes back unchanged, so View.GONE stays GONE.
   */
  private static int visibility(Integer value) {
    return value == null ? View.VISIBLE : value;
  }

  /**
   * Null and 0 count as off and any other value as on. The null test comes first, so unboxing in
   * the comparison cannot throw.
   */
  private static boolean isOn(Integer value) {
    return value != null && value != 0;
  }
}
