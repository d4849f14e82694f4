/*
 * Gives the eSIM country switch page typed access to its views and to the view model that drives
 * it. The two inflate overloads and bind reach DataBindingUtil, which builds the concrete subclass
 * and returns it as this class. The progress ring, its text, the retry button, the detail text,
 * the support view and the title include are final and set once. Only the view model reference can
 * change later, through the abstract setter.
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
 * Binding of addev_activity_esim_switch_country: the views its page looks up, and its view model.
 */
public abstract class AddevActivityEsimSwitchCountryBinding extends ViewDataBinding {
  /**
   * Held as a plain View, so callers get only View methods unless they cast it.
   */
  @NonNull
  public final android.view.View contactSupport;

  @NonNull
  public final android.widget.TextView detailText;

  /**
   * The only include on this page, exposed as its own binding object.
   */
  @NonNull
  public final com.eldania.uboxpro.databinding.DetailTitleViewBinding detailTitle;

  @NonNull
  public final android.widget.ProgressBar progressRing;

  @NonNull
  public final android.widget.TextView progressText;

  @NonNull
  public final android.widget.Button retryButton;

  /**
   * Null until setSwitchCountryVM stores a model; getSwitchCountryVM returns the current value,
   * null included.
   */
  @Bindable
  protected cn.sylato.device.ui.sim.AddeEsimSwitchCountryViewModel mSwitchCountryVM;

  /**
   * Only records the references that the subclass passes in; the first three arguments go straight
   * to the base class.
   */
  protected AddevActivityEsimSwitchCountryBinding(Object _bindingComponent, View _root, int _localFieldCount, android.view.View contactSupport, android.widget.TextView detailText, com.eldania.uboxpro.databinding.DetailTitleViewBinding detailTitle, android.widget.ProgressBar progressRing, android.widget.TextView progressText, android.widget.Button retryButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.contactSupport = contactSupport;
    this.detailText = detailText;
    this.detailTitle = detailTitle;
    this.progressRing = progressRing;
    this.progressText = progressText;
    this.retryButton = retryButton;
  }

  public abstract void setSwitchCountryVM(@Nullable cn.sylato.device.ui.sim.AddeEsimSwitchCountryViewModel SwitchCountryVM);

  @Nullable
  public cn.sylato.device.ui.sim.AddeEsimSwitchCountryViewModel getSwitchCountryVM() {
    return mSwitchCountryVM;
  }

  @NonNull
  public static AddevActivityEsimSwitchCountryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // attachToRoot decides whether the inflated view is added to root; either way root supplies
    // layout parameters.
    return DataBindingUtil.inflate(inflater, cn.sylato.device.R.layout.addev_activity_esim_switch_country, root, attachToRoot);
  }

  @NonNull
  public static AddevActivityEsimSwitchCountryBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the result is detached and has no parent-derived layout parameters.
    return DataBindingUtil.inflate(inflater, cn.sylato.device.R.layout.addev_activity_esim_switch_country, null, false);
  }

  public static AddevActivityEsimSwitchCountryBinding bind(@NonNull View view) {
    // An existing binding on the view is reused; a binding of a different layout fails the
    // implicit cast to this class.
    return DataBindingUtil.bind(view);
  }
}
