/*
 * Builds the concrete binding for activity_setting_montion. mapBindings fills a 17-slot array from
 * the layout using sIncludes and sViewsWithIds, and the private constructor casts the slots into
 * the parent's fields. setViewModel registers seventeen observable fields of the motion view
 * model. A change to any of them sets one dirty bit, so the next executeBindings rewrites every
 * bound visibility, text, selected state and click listener, then runs the title binding. The
 * dirty flag is guarded by the object's own lock.
 */
package cn.sylato.settings.databinding;

import android.util.SparseIntArray;
import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binds the views of activity_setting_montion by id and shows the view model's fields in them.
 */
public class ActivitySettingMontionBindingImpl extends ActivitySettingMontionBinding {
  /**
   * Root slot 0 includes detail_title into slot 1; the array has 17 slots.
   */
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  /**
   * Maps ids to slots 2 to 16. For example, setting_front_anti_tv is slot 16, and the constructor
   * casts it as the parent's last argument.
   */
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = new ViewDataBinding.IncludedLayouts(17);
    sIncludes.setIncludes(0, new String[] {"detail_title"}, new int[] {1}, new int[] {cn.sylato.settings.R.layout.detail_title});
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(cn.sylato.settings.R.id.setting_motion_tv, 2);
    sViewsWithIds.put(cn.sylato.settings.R.id.setting_motion_iv, 3);
    sViewsWithIds.put(cn.sylato.settings.R.id.setting_motion_disable_tip_ll, 4);
    sViewsWithIds.put(cn.sylato.settings.R.id.setting_motion_content_ll, 5);
    sViewsWithIds.put(cn.sylato.settings.R.id.sb_sensitivity, 6);
    sViewsWithIds.put(cn.sylato.settings.R.id.setting_human_tv, 7);
    sViewsWithIds.put(cn.sylato.settings.R.id.setting_car_tv, 8);
    sViewsWithIds.put(cn.sylato.settings.R.id.setting_pet_tv, 9);
    sViewsWithIds.put(cn.sylato.settings.R.id.setting_zone_tv, 10);
    sViewsWithIds.put(cn.sylato.settings.R.id.setting_schedule_tv, 11);
    sViewsWithIds.put(cn.sylato.settings.R.id.setting_trigger_tv, 12);
    sViewsWithIds.put(cn.sylato.settings.R.id.setting_incar_ll, 13);
    sViewsWithIds.put(cn.sylato.settings.R.id.sb_driving, 14);
    sViewsWithIds.put(cn.sylato.settings.R.id.sb_parking, 15);
    sViewsWithIds.put(cn.sylato.settings.R.id.setting_front_anti_tv, 16);
  }

  /**
   * All bits start set, so the binding is pending before the first pass; later only bit 0x1 is
   * used.
   */
  private long mDirtyFlags = -1L;

  public ActivitySettingMontionBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Here 17 is the array size: the root, the title and fifteen id-mapped views.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
  }

  private ActivitySettingMontionBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // This 17 is the observed-field count, ids 0 to 16 in setViewModel; it equals the array size
    // only by coincidence of counts.
    super(bindingComponent, root, 17
        , (com.eldania.uboxpro.databinding.DetailTitleBinding) bindings[1]
        , (android.widget.SeekBar) bindings[14]
        , (android.widget.SeekBar) bindings[15]
        , (com.warkiz.widget.IndicatorSeekBar) bindings[6]
        , (android.widget.TextView) bindings[8]
        , (android.widget.TextView) bindings[7]
        , (android.widget.LinearLayout) bindings[13]
        , (android.widget.LinearLayout) bindings[5]
        , (android.widget.LinearLayout) bindings[4]
        , (android.widget.ImageView) bindings[3]
        , (android.widget.TextView) bindings[2]
        , (android.widget.TextView) bindings[9]
        , (android.widget.TextView) bindings[11]
        , (android.widget.TextView) bindings[12]
        , (android.widget.TextView) bindings[10]
        , (android.widget.TextView) bindings[16]
        );
    // Ties the included title binding to this one.
    setContainedBinding(this.detailTitle);
    ((View) bindings[0]).setTag(null);
    // Lets a later bind(root) find this binding on the root view.
    setRootTag(root);
    // Schedules the first pass; until a model is set, only the title gets bound.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // Plain assignment clears the all-ones start value down to the single bit.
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
    // A clean binding is still pending while the title has work.
    return detailTitle.hasPendingBindings();
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // Any id other than viewModel returns false with no change; a wrong-typed value fails the
    // cast.
    if (cn.sylato.settings.BR.viewModel == variableId) {
      setViewModel((cn.sylato.device.DeviceSettingMotionViewModel) variable);
      return true;
    }
    return false;
  }

  @Override
  public void setViewModel(@Nullable cn.sylato.device.DeviceSettingMotionViewModel viewModel) {
    this.mViewModel = viewModel;
    // A null model passes null for every slot, which unregisters the previous model's fields so
    // they stop triggering rebinds.
    updateRegistration(0, viewModel == null ? null : viewModel.motionVisibility);
    updateRegistration(1, viewModel == null ? null : viewModel.motion);
    updateRegistration(2, viewModel == null ? null : viewModel.motionContentVisibility);
    updateRegistration(3, viewModel == null ? null : viewModel.frontRadaTxt);
    updateRegistration(4, viewModel == null ? null : viewModel.frontAntiContentVisibility);
    updateRegistration(5, viewModel == null ? null : viewModel.humanTitle);
    updateRegistration(6, viewModel == null ? null : viewModel.humanVisibility);
    updateRegistration(7, viewModel == null ? null : viewModel.humanChecked);
    updateRegistration(8, viewModel == null ? null : viewModel.carVisibility);
    updateRegistration(9, viewModel == null ? null : viewModel.carChecked);
    updateRegistration(10, viewModel == null ? null : viewModel.petVisibility);
    updateRegistration(11, viewModel == null ? null : viewModel.petChecked);
    updateRegistration(12, viewModel == null ? null : viewModel.zoneVisibility);
    updateRegistration(13, viewModel == null ? null : viewModel.scheduleTitle);
    updateRegistration(14, viewModel == null ? null : viewModel.scheduleVisibility);
    updateRegistration(15, viewModel == null ? null : viewModel.triggerVisibility);
    updateRegistration(16, viewModel == null ? null : viewModel.incarContentVisibility);
    synchronized(this) {
      // Set after registering, so the coming pass reads the new model.
      mDirtyFlags |= 0x1L;
    }
    requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    return true;
  }

  @Override
  protected void executeBindings() {
    // Cleared first, so a change made during this pass sets the bit again and schedules another
    // pass.
    synchronized(this) {
      mDirtyFlags = 0;
    }
    // A local copy keeps the model the lambdas call fixed for this pass.
    cn.sylato.device.DeviceSettingMotionViewModel viewModel = mViewModel;
    // When the model is null the views keep their previous state and listeners.
    if (viewModel != null) {
      settingMotionIv.setVisibility(visibility(viewModel.motionVisibility.get()));
      // The image's selected state shows whether motion detection is on: 0 or null means off.
      settingMotionIv.setSelected(isOn(viewModel.motion.get()));
      settingMotionIv.setOnClickListener(v -> viewModel.motionClickCommand.execute());
      settingMotionContentLl.setVisibility(visibility(viewModel.motionContentVisibility.get()));
      settingFrontAntiTv.setText(viewModel.frontRadaTxt.get());
      settingFrontAntiTv.setVisibility(visibility(viewModel.frontAntiContentVisibility.get()));
      settingFrontAntiTv.setOnClickListener(v -> viewModel.frontAntiOnClickCommand.execute());
      settingHumanTv.setText(viewModel.humanTitle.get());
      settingHumanTv.setVisibility(visibility(viewModel.humanVisibility.get()));
      // Each detection type row gets a title or visibility, a selected state from its checked
      // field, and its own click command.
      settingHumanTv.setSelected(isOn(viewModel.humanChecked.get()));
      settingHumanTv.setOnClickListener(v -> viewModel.humanOnClickCommand.execute());
      settingCarTv.setVisibility(visibility(viewModel.carVisibility.get()));
      settingCarTv.setSelected(isOn(viewModel.carChecked.get()));
      settingCarTv.setOnClickListener(v -> viewModel.carOnClickCommand.execute());
      settingPetTv.setVisibility(visibility(viewModel.petVisibility.get()));
      settingPetTv.setSelected(isOn(viewModel.petChecked.get()));
      settingPetTv.setOnClickListener(v -> viewModel.petOnClickCommand.execute());
      settingZoneTv.setVisibility(visibility(viewModel.zoneVisibility.get()));
      settingZoneTv.setOnClickListener(v -> viewModel.zoneOnClickCommand.execute());
      settingScheduleTv.setText(viewModel.scheduleTitle.get());
      settingScheduleTv.setVisibility(visibility(viewModel.scheduleVisibility.get()));
      settingScheduleTv.setOnClickListener(v -> viewModel.scheduleOnClickCommand.execute());
      settingTriggerTv.setVisibility(visibility(viewModel.triggerVisibility.get()));
      settingTriggerTv.setOnClickListener(v -> viewModel.triggerOnClickCommand.execute());
      // Only the container's visibility is bound; the seek bars inside it are not bound.
      settingIncarLl.setVisibility(visibility(viewModel.incarContentVisibility.get()));
    }
    // Runs whether or not the model is null.
    executeBindingsOn(detailTitle);
  }

  /**
   * Null becomes VISIBLE; other values, such as View.INVISIBLE (4), pass through unchanged.
   */
  private static int visibility(Integer value) {
    return value == null ? View.VISIBLE : value;
  }

  /**
   * True only for a non-null, non-zero value; e.g. 1 selects the view and 0 clears it.
   */
  private static boolean isOn(Integer value) {
    return value != null && value != 0;
  }
}
