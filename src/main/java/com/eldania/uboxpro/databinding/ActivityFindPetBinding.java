/*
 * Abstract binding for the find-pet layout. It holds nineteen views found in that layout and a
 * slot for a FindPetViewModel; a subclass supplies setViewModel and the binding work. The inflate
 * and bind overloads without a component argument pass DataBindingUtil's default component to the
 * deprecated overloads that take one, and those call ViewDataBinding with
 * R.layout.activity_find_pet.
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

import cn.sylato.player.R;
import cn.sylato.player.viewmodel.FindPetViewModel;

/**
 * Find-pet screen: the map, the pet's photo count, distance, signal, battery and address, the
 * navigation button and the sound-and-light search and photo-position switches.
 */
public abstract class ActivityFindPetBinding extends ViewDataBinding {
  /**
   * audioVisualContainer, audioVisualSearchCbContainer and photoPositionContainer are frames
   * around the switch rows. The check box itself is audioVisualSearchCb.
   */
  @NonNull
  public final android.widget.FrameLayout audioVisualContainer;

  @NonNull
  public final android.widget.CheckBox audioVisualSearchCb;

  @NonNull
  public final android.widget.FrameLayout audioVisualSearchCbContainer;

  @NonNull
  public final android.widget.ImageView back;

  @NonNull
  public final android.widget.ImageView batteryElectricIc;

  @NonNull
  public final android.widget.LinearLayout bottomInfo;

  /**
   * container is the frame that holds the map.
   */
  @NonNull
  public final android.widget.FrameLayout container;

  @NonNull
  public final android.view.View divider1;

  @NonNull
  public final android.view.View divider2;

  @NonNull
  public final android.widget.TextView navigationBtn;

  @NonNull
  public final android.widget.TextView petBatteryNum;

  /**
   * petBatteryPb and petBatteryNum show the same battery level, once as a bar and once as text.
   */
  @NonNull
  public final android.widget.ProgressBar petBatteryPb;

  @NonNull
  public final android.widget.TextView petLocationAddress;

  @NonNull
  public final android.widget.TextView petLocationDistance;

  @NonNull
  public final android.widget.RelativeLayout petPhotoArea;

  @NonNull
  public final android.widget.TextView petPhotoNum;

  @NonNull
  public final android.widget.ImageView petSignal;

  @NonNull
  public final android.widget.TextView photoFrequency;

  @NonNull
  public final android.widget.FrameLayout photoPositionContainer;

  /**
   * getViewModel returns null until a view model is stored in this field.
   */
  @Bindable
  protected FindPetViewModel mViewModel;

  /**
   * The constructor only stores the views it is given, in the order of its parameters. Finding
   * each view in the inflated layout happens before this constructor is called.
   */
  protected ActivityFindPetBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.FrameLayout audioVisualContainer, android.widget.CheckBox audioVisualSearchCb, android.widget.FrameLayout audioVisualSearchCbContainer, android.widget.ImageView back, android.widget.ImageView batteryElectricIc, android.widget.LinearLayout bottomInfo, android.widget.FrameLayout container, android.view.View divider1, android.view.View divider2, android.widget.TextView navigationBtn, android.widget.TextView petBatteryNum, android.widget.ProgressBar petBatteryPb, android.widget.TextView petLocationAddress, android.widget.TextView petLocationDistance, android.widget.RelativeLayout petPhotoArea, android.widget.TextView petPhotoNum, android.widget.ImageView petSignal, android.widget.TextView photoFrequency, android.widget.FrameLayout photoPositionContainer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.audioVisualContainer = audioVisualContainer;
    this.audioVisualSearchCb = audioVisualSearchCb;
    this.audioVisualSearchCbContainer = audioVisualSearchCbContainer;
    this.back = back;
    this.batteryElectricIc = batteryElectricIc;
    this.bottomInfo = bottomInfo;
    this.container = container;
    this.divider1 = divider1;
    this.divider2 = divider2;
    this.navigationBtn = navigationBtn;
    this.petBatteryNum = petBatteryNum;
    this.petBatteryPb = petBatteryPb;
    this.petLocationAddress = petLocationAddress;
    this.petLocationDistance = petLocationDistance;
    this.petPhotoArea = petPhotoArea;
    this.petPhotoNum = petPhotoNum;
    this.petSignal = petSignal;
    this.photoFrequency = photoFrequency;
    this.photoPositionContainer = photoPositionContainer;
  }

  public abstract void setViewModel(@Nullable FindPetViewModel viewModel);

  @Nullable
  public FindPetViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static ActivityFindPetBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // The default component is passed to the overload that takes a component, so both overloads
    // inflate the same layout.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityFindPetBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true, the layout is added to root. A null root means the layout's own
    // layout parameters are not applied.
    return ViewDataBinding.<ActivityFindPetBinding>inflateInternal(inflater, R.layout.activity_find_pet, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityFindPetBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the caller adds binding.getRoot() to a view tree itself.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityFindPetBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<ActivityFindPetBinding>inflateInternal(inflater, R.layout.activity_find_pet, null, false, component);
  }

  /**
   * Binds a view that was already inflated, using the default component.
   */
  public static ActivityFindPetBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityFindPetBinding bind(@NonNull View view, @Nullable Object component) {
    // The result is cast to this type, so the view must come from activity_find_pet.
    return (ActivityFindPetBinding)bind(component, view, R.layout.activity_find_pet);
  }
}
