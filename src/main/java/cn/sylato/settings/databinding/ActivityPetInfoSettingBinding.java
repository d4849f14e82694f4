/*
 * Abstract binding for activity_pet_info_setting: it exposes the title bar binding and the page's
 * image and text views as final fields, holds the PetInfoSettingViewModel variable, and reaches
 * its concrete class through DataBindingUtil rather than naming it.
 */
package cn.sylato.settings.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of activity_pet_info_setting: a pet tracker's settings: the pet's photo and name, finding the pet and the map type.
 */
public abstract class ActivityPetInfoSettingBinding extends ViewDataBinding {
  /**
   * The included title bar is a binding from the com.eldania.uboxpro.databinding package.
   */
  @NonNull
  public final com.eldania.uboxpro.databinding.DetailTitleBinding detailTitle;

  @NonNull
  public final android.widget.ImageView ivPetAvatar;

  @NonNull
  public final android.widget.TextView tvFindPet;

  @NonNull
  public final android.widget.TextView tvMapNight;

  @NonNull
  public final android.widget.TextView tvMapSatellite;

  @NonNull
  public final android.widget.TextView tvMapStandard;

  @NonNull
  public final android.widget.TextView tvMapTerrain;

  @NonNull
  public final android.widget.TextView tvPetName;

  @NonNull
  public final android.widget.TextView tvPetNameTitle;

  @Bindable
  protected cn.sylato.device.pet.PetInfoSettingViewModel mViewModel;

  protected ActivityPetInfoSettingBinding(Object _bindingComponent, View _root, int _localFieldCount, com.eldania.uboxpro.databinding.DetailTitleBinding detailTitle, android.widget.ImageView ivPetAvatar, android.widget.TextView tvFindPet, android.widget.TextView tvMapNight, android.widget.TextView tvMapSatellite, android.widget.TextView tvMapStandard, android.widget.TextView tvMapTerrain, android.widget.TextView tvPetName, android.widget.TextView tvPetNameTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.detailTitle = detailTitle;
    this.ivPetAvatar = ivPetAvatar;
    this.tvFindPet = tvFindPet;
    this.tvMapNight = tvMapNight;
    this.tvMapSatellite = tvMapSatellite;
    this.tvMapStandard = tvMapStandard;
    this.tvMapTerrain = tvMapTerrain;
    this.tvPetName = tvPetName;
    this.tvPetNameTitle = tvPetNameTitle;
  }

  /**
   * Implemented by the concrete binding; the annotation allows null.
   */
  public abstract void setViewModel(@Nullable cn.sylato.device.pet.PetInfoSettingViewModel viewModel);

  @Nullable
  public cn.sylato.device.pet.PetInfoSettingViewModel getViewModel() {
    // Returns the stored field as it is, so it can be null.
    return mViewModel;
  }

  @NonNull
  public static ActivityPetInfoSettingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // DataBindingUtil.inflate asks the merged mappers for this layout id; the settings mapper maps
    // activity_pet_info_setting to ActivityPetInfoSettingBindingImpl after checking the root's
    // tag.
    return DataBindingUtil.inflate(inflater, cn.sylato.settings.R.layout.activity_pet_info_setting, root, attachToRoot);
  }

  @NonNull
  public static ActivityPetInfoSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return DataBindingUtil.inflate(inflater, cn.sylato.settings.R.layout.activity_pet_info_setting, null, false);
  }

  public static ActivityPetInfoSettingBinding bind(@NonNull View view) {
    // DataBindingUtil.bind works from the view's "layout/activity_pet_info_setting_0" tag, which
    // the settings mapper's getLayoutId turns back into the layout id.
    return DataBindingUtil.bind(view);
  }
}
