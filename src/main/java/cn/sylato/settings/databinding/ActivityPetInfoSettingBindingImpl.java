/*
 * Inflated views of the pet info screen are bound to a PetInfoSettingViewModel: avatar and name
 * visibility, the pet's nickname, which of four map types is selected and click commands.
 * setViewModel registers a listener on each of nine observable fields, and any change to one of
 * them sets a single dirty bit. executeBindings then clears that bit and rebinds every view from
 * the current view model, and the included title binding is rebound afterwards. Dirty state is
 * shared by the setter, onFieldChange, hasPendingBindings and executeBindings, and each of them
 * takes the binding's monitor to touch it.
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
 * Binds the views of activity_pet_info_setting by id and shows the view model's fields in them.
 */
public class ActivityPetInfoSettingBindingImpl extends ActivityPetInfoSettingBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    // The bindings array has ten slots: the root at 0, the included detail_title binding at 1, and
    // views looked up by id at 2 to 9.
    sIncludes = new ViewDataBinding.IncludedLayouts(10);
    sIncludes.setIncludes(0, new String[] {"detail_title"}, new int[] {1}, new int[] {cn.sylato.settings.R.layout.detail_title});
    // Maps each view id to its slot in the bindings array, so the constructor can cast bindings[2]
    // to bindings[9] to the right views.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(cn.sylato.settings.R.id.iv_pet_avatar, 2);
    sViewsWithIds.put(cn.sylato.settings.R.id.tv_pet_name_title, 3);
    sViewsWithIds.put(cn.sylato.settings.R.id.tv_pet_name, 4);
    sViewsWithIds.put(cn.sylato.settings.R.id.tv_find_pet, 5);
    sViewsWithIds.put(cn.sylato.settings.R.id.tv_map_standard, 6);
    sViewsWithIds.put(cn.sylato.settings.R.id.tv_map_satellite, 7);
    sViewsWithIds.put(cn.sylato.settings.R.id.tv_map_night, 8);
    sViewsWithIds.put(cn.sylato.settings.R.id.tv_map_terrain, 9);
  }

  /**
   * Only bit 0x1 is used, and any change rebinds everything. Starting at -1 (all bits set) makes
   * hasPendingBindings report true before the first bind.
   */
  private long mDirtyFlags = -1L;

  public ActivityPetInfoSettingBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // mapBindings walks the root's view tree once and fills the ten-slot array from the include
    // and id tables above.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
  }

  private ActivityPetInfoSettingBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The 9 is the number of observable slots, and it must match the nine entries that observed
    // returns. Casts follow the base constructor's parameter order, not slot order, so slot 5 is
    // passed third.
    super(bindingComponent, root, 9
        , (com.eldania.uboxpro.databinding.DetailTitleBinding) bindings[1]
        , (android.widget.ImageView) bindings[2]
        , (android.widget.TextView) bindings[5]
        , (android.widget.TextView) bindings[8]
        , (android.widget.TextView) bindings[7]
        , (android.widget.TextView) bindings[6]
        , (android.widget.TextView) bindings[9]
        , (android.widget.TextView) bindings[4]
        , (android.widget.TextView) bindings[3]
        );
    // Ties the included title binding to this one so that it is rebound and reported along with
    // it.
    setContainedBinding(this.detailTitle);
    ((View) bindings[0]).setTag(null);
    // Stores this binding on the root view so that it can be found from that view later.
    setRootTag(root);
    // Marks the binding dirty and schedules the first bind, so the views are filled even before a
    // view model is set.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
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
    // No local change is pending, so the answer depends on whether the included title still has
    // unbound changes.
    return detailTitle.hasPendingBindings();
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // Any other variable id is refused with false, so the caller learns that this layout does not
    // declare it.
    if (cn.sylato.settings.BR.viewModel == variableId) {
      setViewModel((cn.sylato.device.pet.PetInfoSettingViewModel) variable);
      return true;
    }
    return false;
  }

  /**
   * The position in this array is the local field id used by updateRegistration, so reordering it
   * only changes which slot watches which field.
   */
  private Observable[] observed(cn.sylato.device.pet.PetInfoSettingViewModel viewModel) {
    return new Observable[] {viewModel.petNickName, viewModel.avatarEditVisibility, viewModel.nameEditVisibility,
        viewModel.mapNightVisibility, viewModel.mapTerranVisibility, viewModel.mapTypeNormal, viewModel.mapTypeSate,
        viewModel.mapTypeNight, viewModel.mapTypeTerran};
  }

  @Override
  public void setViewModel(@Nullable cn.sylato.device.pet.PetInfoSettingViewModel viewModel) {
    // A null view model gives nine null entries, and passing null to updateRegistration drops the
    // listener held in that slot, so the old view model's fields stop triggering rebinds.
    Observable[] fields = viewModel == null ? new Observable[9] : observed(viewModel);
    this.mViewModel = viewModel;
    for (int i = 0; i < fields.length; i++) {
      updateRegistration(i, fields[i]);
    }
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Every one of the nine fields maps to the same bit. Returning true tells the base class to
    // schedule a rebind.
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    return true;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      // The flag is cleared before the fields are read, so a change that arrives during the bind
      // sets it again and causes another pass instead of being lost.
      mDirtyFlags = 0;
    }
    cn.sylato.device.pet.PetInfoSettingViewModel viewModel = mViewModel;
    // With no view model, the screen's views keep what they last showed and only the title is
    // rebound.
    if (viewModel != null) {
      ivPetAvatar.setVisibility(visibility(viewModel.avatarEditVisibility.get()));
      // The lambda captures the local viewModel, so a click runs the command of the view model
      // bound at that time. Rebinding replaces the listener.
      ivPetAvatar.setOnClickListener(v -> viewModel.avatarOnItemClickCommand.execute());
      tvPetName.setText(viewModel.petNickName.get());
      tvPetName.setOnClickListener(v -> viewModel.nickNameOnItemClickCommand.execute());
      tvPetNameTitle.setVisibility(visibility(viewModel.nameEditVisibility.get()));
      tvPetNameTitle.setOnClickListener(v -> viewModel.nickNameOnItemClickCommand.execute());
      tvFindPet.setOnClickListener(v -> viewModel.findPetOnItemClickCommand.execute());
      // Boolean.TRUE.equals treats a null field as not selected.
      tvMapStandard.setSelected(Boolean.TRUE.equals(viewModel.mapTypeNormal.get()));
      tvMapStandard.setOnClickListener(v -> viewModel.mapStandardOnItemClickCommand.execute());
      tvMapSatellite.setSelected(Boolean.TRUE.equals(viewModel.mapTypeSate.get()));
      tvMapSatellite.setOnClickListener(v -> viewModel.mapSatelliteOnItemClickCommand.execute());
      tvMapNight.setVisibility(visibility(viewModel.mapNightVisibility.get()));
      tvMapNight.setSelected(Boolean.TRUE.equals(viewModel.mapTypeNight.get()));
      tvMapNight.setOnClickListener(v -> viewModel.mapNightOnItemClickCommand.execute());
      tvMapTerrain.setVisibility(visibility(viewModel.mapTerranVisibility.get()));
      tvMapTerrain.setSelected(Boolean.TRUE.equals(viewModel.mapTypeTerran.get()));
      tvMapTerrain.setOnClickListener(v -> viewModel.mapTopoOnItemClickCommand.execute());
    }
    // The included title binding is refreshed after this layout's views, even when the view model
    // is null.
    executeBindingsOn(detailTitle);
  }

  /**
   * A null field shows the view, and any other value is passed through as a View visibility
   * constant, so 8 gives View.GONE.
   */
  private static int visibility(Integer value) {
    return value == null ? View.VISIBLE : value;
  }
}
