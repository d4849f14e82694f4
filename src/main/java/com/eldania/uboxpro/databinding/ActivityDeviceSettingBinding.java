/*
 * Declares the typed view holder for the activity_device_setting layout: a final field for each
 * view with an id, a nested binding for the included title layout, and a bindable view-model slot.
 * The static inflate and bind methods ask ViewDataBinding to build or attach the binding for that
 * layout, and the caller gets back a concrete subclass. ActivityDeviceSettingBindingImpl is one
 * such subclass: it resolves each view and passes them all to the constructor here in a fixed
 * order. The view-model setter is abstract, so the concrete class decides how the model reaches
 * the views; getViewModel only reads back the model last stored.
 */
package com.eldania.uboxpro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.sylato.home.viewmodel.OfflineSettingViewModel;
import cn.sylato.view.PayTagView;

@SuppressWarnings("unchecked")
public abstract class ActivityDeviceSettingBinding extends ViewDataBinding {
  @NonNull
  public final TextView alexaDateTv;

  @NonNull
  public final TextView alexaTv;

  @NonNull
  public final TextView cloudTv;

  @NonNull
  public final TextView dateTv;

  /**
   * This is the binding of the included title layout, not a plain view. The concrete class
   * registers it as a contained binding, so its invalidation, pending state and lifecycle owner
   * follow this binding.
   */
  @NonNull
  public final DetailTitleViewBinding detailTitle;

  /**
   * Root of the layout; the concrete class fills it from binding slot 0.
   */
  @NonNull
  public final RelativeLayout deviceSetRoot;

  @NonNull
  public final ScrollView deviceofflineScrollview;

  @NonNull
  public final TextView flowTv;

  @NonNull
  public final PayTagView payTag;

  @NonNull
  public final RelativeLayout rlAlexa;

  @NonNull
  public final RelativeLayout rlGpsCalibration;

  @NonNull
  public final RelativeLayout rlPurchaseStorage;

  @NonNull
  public final ImageView rlPurchaseStorageDivider;

  @NonNull
  public final LinearLayout setting4gRl;

  @NonNull
  public final RelativeLayout settingAlexaRl;

  @NonNull
  public final RelativeLayout settingCloudRl;

  @NonNull
  public final ImageView settingCloudRlDivider;

  @NonNull
  public final TextView settingDeleteRl;

  @NonNull
  public final RelativeLayout settingFlowRl;

  @NonNull
  public final RelativeLayout settingIccidRl;

  @NonNull
  public final RelativeLayout settingShareRl;

  @NonNull
  public final RelativeLayout settingSwitchSimRl;

  @NonNull
  public final RelativeLayout settingUidRl;

  @NonNull
  public final LinearLayout settingWorkmodeOfflineRl;

  @NonNull
  public final TextView settingWorkmodeOfflineTv;

  @NonNull
  public final ImageView settingWorkmodeSwitchIv;

  @NonNull
  public final TextView settingWorkmodeTv;

  @NonNull
  public final TextView shareTv;

  @NonNull
  public final TextView switchSimTv;

  @NonNull
  public final TextView tvShowIccid;

  @NonNull
  public final TextView tvTitleIccid;

  @NonNull
  public final TextView uidTv;

  /**
   * Holds the model passed to setViewModel. It stays null until a caller sets one, and
   * getViewModel returns it unchanged.
   */
  @Bindable
  protected OfflineSettingViewModel mViewModel;

  /**
   * Stores the views in the order the subclass passes them. Swapping two arguments of the same
   * type still compiles but wires the wrong views, so any edit here must be matched in the
   * subclass call. _localFieldCount tells ViewDataBinding how many observed local fields to track.
   */
  public ActivityDeviceSettingBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView alexaDateTv, TextView alexaTv, TextView cloudTv, TextView dateTv,
      DetailTitleViewBinding detailTitle, RelativeLayout deviceSetRoot,
      ScrollView deviceofflineScrollview, TextView flowTv, PayTagView payTag,
      RelativeLayout rlAlexa, RelativeLayout rlGpsCalibration,
      RelativeLayout rlPurchaseStorage, ImageView rlPurchaseStorageDivider,
      LinearLayout setting4gRl, RelativeLayout settingAlexaRl, RelativeLayout settingCloudRl,
      ImageView settingCloudRlDivider, TextView settingDeleteRl, RelativeLayout settingFlowRl,
      RelativeLayout settingIccidRl, RelativeLayout settingShareRl,
      RelativeLayout settingSwitchSimRl, RelativeLayout settingUidRl,
      LinearLayout settingWorkmodeOfflineRl, TextView settingWorkmodeOfflineTv,
      ImageView settingWorkmodeSwitchIv, TextView settingWorkmodeTv, TextView shareTv,
      TextView switchSimTv, TextView tvShowIccid, TextView tvTitleIccid, TextView uidTv) {
    super(_bindingComponent, _root, _localFieldCount);
    this.alexaDateTv = alexaDateTv;
    this.alexaTv = alexaTv;
    this.cloudTv = cloudTv;
    this.dateTv = dateTv;
    this.detailTitle = detailTitle;
    this.deviceSetRoot = deviceSetRoot;
    this.deviceofflineScrollview = deviceofflineScrollview;
    this.flowTv = flowTv;
    this.payTag = payTag;
    this.rlAlexa = rlAlexa;
    this.rlGpsCalibration = rlGpsCalibration;
    this.rlPurchaseStorage = rlPurchaseStorage;
    this.rlPurchaseStorageDivider = rlPurchaseStorageDivider;
    this.setting4gRl = setting4gRl;
    this.settingAlexaRl = settingAlexaRl;
    this.settingCloudRl = settingCloudRl;
    this.settingCloudRlDivider = settingCloudRlDivider;
    this.settingDeleteRl = settingDeleteRl;
    this.settingFlowRl = settingFlowRl;
    this.settingIccidRl = settingIccidRl;
    this.settingShareRl = settingShareRl;
    this.settingSwitchSimRl = settingSwitchSimRl;
    this.settingUidRl = settingUidRl;
    this.settingWorkmodeOfflineRl = settingWorkmodeOfflineRl;
    this.settingWorkmodeOfflineTv = settingWorkmodeOfflineTv;
    this.settingWorkmodeSwitchIv = settingWorkmodeSwitchIv;
    this.settingWorkmodeTv = settingWorkmodeTv;
    this.shareTv = shareTv;
    this.switchSimTv = switchSimTv;
    this.tvShowIccid = tvShowIccid;
    this.tvTitleIccid = tvTitleIccid;
    this.uidTv = uidTv;
  }

  /**
   * The concrete binding implements this; a caller may pass null to clear the model.
   */
  public abstract void setViewModel(@Nullable OfflineSettingViewModel viewModel);

  @Nullable
  public OfflineSettingViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static ActivityDeviceSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The non-deprecated overloads forward to the component-taking variant, passing
    // DataBindingUtil.getDefaultComponent() as the component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityDeviceSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // ViewDataBinding.inflateInternal returns the binding created for activity_device_setting,
    // which is why the result is cast. root and attachToRoot mean what they mean in
    // LayoutInflater.inflate.
    return (ActivityDeviceSettingBinding) ViewDataBinding.inflateInternal(inflater, cn.sylato.home.R.layout.activity_device_setting, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityDeviceSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityDeviceSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is passed and attachToRoot is false, so the returned root is not added anywhere
    // and the caller must attach it.
    return (ActivityDeviceSettingBinding) ViewDataBinding.inflateInternal(inflater, cn.sylato.home.R.layout.activity_device_setting, null, false, component);
  }

  /**
   * Attaches a binding to a view that was already inflated from activity_device_setting, using the
   * default component.
   */
  public static ActivityDeviceSettingBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityDeviceSettingBinding bind(@NonNull View view, @Nullable Object component) {
    // ViewDataBinding.bind looks up the binding by the layout id; the cast assumes the view came
    // from this layout.
    return (ActivityDeviceSettingBinding)bind(component, view, cn.sylato.home.R.layout.activity_device_setting);
  }
}
