/*
 * Generated binding for the zone screen that only locates views. mapBindings fills a 39-slot array
 * from the id table, and the constructor casts 38 of those slots into the base fields. No
 * observable fields are registered, so no view-model change reaches onFieldChange. setViewModel
 * just stores the model and marks the binding dirty. executeBindings then clears that mark and
 * pushes nothing. There is no included layout, so nothing nested needs to be run or checked.
 */
package cn.sylato.settings.databinding;

import android.util.SparseIntArray;
import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.Observable;
import androidx.databinding.ViewDataBinding;

/**
 * Binds the views of activity_setting_zone by id and shows the view model's fields in them.
 */
public class ActivitySettingZoneBindingImpl extends ActivitySettingZoneBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    // Null because the layout has no include; every child view is found through the id table
    // alone.
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Slots follow layout order, and each number names the array slot its view lands in, e.g.
    // drag_window1 at 1 and its player at 2; slot 0 is the root.
    sViewsWithIds.put(cn.sylato.settings.R.id.drag_window1, 1);
    sViewsWithIds.put(cn.sylato.settings.R.id.monitor1, 2);
    sViewsWithIds.put(cn.sylato.settings.R.id.rect_view1, 3);
    sViewsWithIds.put(cn.sylato.settings.R.id.drag_window2, 4);
    sViewsWithIds.put(cn.sylato.settings.R.id.monitor2, 5);
    sViewsWithIds.put(cn.sylato.settings.R.id.rect_view2, 6);
    sViewsWithIds.put(cn.sylato.settings.R.id.drag_window3, 7);
    sViewsWithIds.put(cn.sylato.settings.R.id.monitor3, 8);
    sViewsWithIds.put(cn.sylato.settings.R.id.rect_view3, 9);
    sViewsWithIds.put(cn.sylato.settings.R.id.drag_window4, 10);
    sViewsWithIds.put(cn.sylato.settings.R.id.monitor4, 11);
    sViewsWithIds.put(cn.sylato.settings.R.id.rect_view4, 12);
    sViewsWithIds.put(cn.sylato.settings.R.id.direction_view, 13);
    sViewsWithIds.put(cn.sylato.settings.R.id.back_btn, 14);
    sViewsWithIds.put(cn.sylato.settings.R.id.hide_btn, 15);
    sViewsWithIds.put(cn.sylato.settings.R.id.hide_iv, 16);
    sViewsWithIds.put(cn.sylato.settings.R.id.hide_ll, 17);
    sViewsWithIds.put(cn.sylato.settings.R.id.remove_btn, 18);
    sViewsWithIds.put(cn.sylato.settings.R.id.remove_img, 19);
    sViewsWithIds.put(cn.sylato.settings.R.id.fill_btn, 20);
    sViewsWithIds.put(cn.sylato.settings.R.id.clear_btn, 21);
    sViewsWithIds.put(cn.sylato.settings.R.id.yes_btn, 22);
    sViewsWithIds.put(cn.sylato.settings.R.id.ptz_btn, 23);
    sViewsWithIds.put(cn.sylato.settings.R.id.ptz_btn_img, 24);
    sViewsWithIds.put(cn.sylato.settings.R.id.switch_btn, 25);
    sViewsWithIds.put(cn.sylato.settings.R.id.switch_ll, 26);
    sViewsWithIds.put(cn.sylato.settings.R.id.video_guild_rl, 27);
    sViewsWithIds.put(cn.sylato.settings.R.id.guild_live, 28);
    sViewsWithIds.put(cn.sylato.settings.R.id.guild_skip_tv, 29);
    sViewsWithIds.put(cn.sylato.settings.R.id.live_guide_ll, 30);
    sViewsWithIds.put(cn.sylato.settings.R.id.live_guide_tv, 31);
    sViewsWithIds.put(cn.sylato.settings.R.id.hide_guide_rl, 32);
    sViewsWithIds.put(cn.sylato.settings.R.id.fill_guide_rl, 33);
    sViewsWithIds.put(cn.sylato.settings.R.id.remove_guide_rl, 34);
    sViewsWithIds.put(cn.sylato.settings.R.id.clear_guide_rl, 35);
    sViewsWithIds.put(cn.sylato.settings.R.id.ptz_guide_rl, 36);
    sViewsWithIds.put(cn.sylato.settings.R.id.switch_guide_rl, 37);
    sViewsWithIds.put(cn.sylato.settings.R.id.yes_guide_rl, 38);
  }

  /**
   * Every bit is set so the binding counts as pending from construction until the first pass
   * clears it.
   */
  private long mDirtyFlags = -1L;
  private final Observable.OnPropertyChangedCallback fieldChanged = new Observable.OnPropertyChangedCallback() {
    @Override
    public void onPropertyChanged(Observable sender, int propertyId) {
      synchronized (ActivitySettingZoneBindingImpl.this) {
        mDirtyFlags |= 0x1L;
      }
      requestRebind();
    }
  };

  public ActivitySettingZoneBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 39 is the root plus the 38 ids in the table; a smaller count would leave later slots out of
    // range.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 39, sIncludes, sViewsWithIds));
  }

  private ActivitySettingZoneBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // 0 local fields, since this layout observes nothing in the view model; each cast pairs a slot
    // with its alphabetical parameter, e.g. bindings[14] is backBtn.
    super(bindingComponent, root, 0
        , (android.widget.LinearLayout) bindings[14]
        , (android.widget.LinearLayout) bindings[21]
        , (android.widget.RelativeLayout) bindings[35]
        , (cn.sylato.widget.DirectionView) bindings[13]
        , (android.widget.RelativeLayout) bindings[1]
        , (android.widget.RelativeLayout) bindings[4]
        , (android.widget.RelativeLayout) bindings[7]
        , (android.widget.RelativeLayout) bindings[10]
        , (android.widget.LinearLayout) bindings[20]
        , (android.widget.RelativeLayout) bindings[33]
        , (android.view.View) bindings[28]
        , (android.widget.TextView) bindings[29]
        , (android.widget.LinearLayout) bindings[15]
        , (android.widget.RelativeLayout) bindings[32]
        , (android.widget.ImageView) bindings[16]
        , (android.widget.LinearLayout) bindings[17]
        , (android.widget.LinearLayout) bindings[30]
        , (android.widget.TextView) bindings[31]
        , (com.cysatec.widget.FloatingAimPlayerView) bindings[2]
        , (com.cysatec.widget.FloatingAimPlayerView) bindings[5]
        , (com.cysatec.widget.FloatingAimPlayerView) bindings[8]
        , (com.cysatec.widget.FloatingAimPlayerView) bindings[11]
        , (android.widget.LinearLayout) bindings[23]
        , (android.widget.ImageView) bindings[24]
        , (android.widget.RelativeLayout) bindings[36]
        , (cn.sylato.widget.RectView) bindings[3]
        , (cn.sylato.widget.RectView) bindings[6]
        , (cn.sylato.widget.RectView) bindings[9]
        , (cn.sylato.widget.RectView) bindings[12]
        , (android.widget.LinearLayout) bindings[18]
        , (android.widget.RelativeLayout) bindings[34]
        , (android.widget.ImageView) bindings[19]
        , (android.widget.LinearLayout) bindings[25]
        , (android.widget.RelativeLayout) bindings[37]
        , (android.widget.LinearLayout) bindings[26]
        , (android.widget.RelativeLayout) bindings[27]
        , (android.widget.LinearLayout) bindings[22]
        , (android.widget.RelativeLayout) bindings[38]
        );
    ((View) bindings[0]).setTag(null);
    // Tags the root with this binding so bind(view) on it returns this object.
    setRootTag(root);
    // Marks the binding dirty and schedules the first pass right after construction.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // Assigned rather than OR-ed, so any older bits are replaced by the single bit 0x1.
      mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      // Only this binding's own bit counts, because no nested binding exists here.
      return mDirtyFlags != 0;
    }
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // Any other id returns false, telling the caller that the variable does not belong to this
    // layout.
    if (cn.sylato.settings.BR.viewModel == variableId) {
      setViewModel((cn.sylato.device.DeviceSettingZoneViewModel) variable);
      return true;
    }
    return false;
  }

  @Override
  public void setViewModel(@Nullable cn.sylato.device.DeviceSettingZoneViewModel viewModel) {
    if (mViewModel != null) {
    }
    this.mViewModel = viewModel;
    if (viewModel != null) {
    }
    synchronized(this) {
      // Setting a view model, null included, only schedules a pass and registers no listeners.
      mDirtyFlags |= 0x1L;
    }
    requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Always false: with no registered fields, no change is reported as handled.
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      // Cleared under the lock, so hasPendingBindings reports false once this pass starts.
      mDirtyFlags = 0;
    }
    cn.sylato.device.DeviceSettingZoneViewModel viewModel = mViewModel;
    if (viewModel != null) {
    }
  }

  private static int visibility(Integer value) {
    return value == null ? View.VISIBLE : value;
  }

  private static boolean isOn(Integer value) {
    return value != null && value != 0;
  }
}
