/*
 * Describes the add_activity_relay_wifi_main layout: two included title bindings, a fragment
 * container, and an optional view model. The views are fixed once constructed; only the view model
 * can change, through the abstract setViewModel. The static inflate and bind go through
 * DataBindingUtil, which picks the concrete binding for the layout.
 */
package cn.sylato.ubox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentContainerView;

import com.eldania.uboxpro.databinding.AddevConfigGuideTitleViewBinding;
import com.eldania.uboxpro.databinding.DetailTitleViewBinding;

/**
 * Binding of add_activity_relay_wifi_main: the two title includes, the fragment container of the
 * relay Wi-Fi steps, and its view model.
 */
public abstract class ActivityAddRelayWifiMainBinding extends ViewDataBinding {
  @NonNull
  public final DetailTitleViewBinding detailTitle;

  @NonNull
  public final FragmentContainerView flFragmentContainer;

  @NonNull
  public final AddevConfigGuideTitleViewBinding guideTitle;

  /**
   * The current view model; null until setViewModel is called, and read back by getViewModel.
   */
  @Bindable
  protected cn.sylato.device.ui.relay.AddevRelayWifiSetupViewModel mViewModel;

  protected ActivityAddRelayWifiMainBinding(Object _bindingComponent, View _root, int _localFieldCount,
      DetailTitleViewBinding detailTitle, FragmentContainerView flFragmentContainer,
      AddevConfigGuideTitleViewBinding guideTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.detailTitle = detailTitle;
    this.flFragmentContainer = flFragmentContainer;
    this.guideTitle = guideTitle;
  }

  /**
   * Subclasses store the view model and decide whether a change triggers a rebind.
   */
  public abstract void setViewModel(@Nullable cn.sylato.device.ui.relay.AddevRelayWifiSetupViewModel viewModel);

  @Nullable
  public cn.sylato.device.ui.relay.AddevRelayWifiSetupViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static ActivityAddRelayWifiMainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // The return type is inferred, so the cast happens at the call site and fails there if the
    // layout maps to a different binding class.
    return DataBindingUtil.inflate(inflater, cn.sylato.device.R.layout.add_activity_relay_wifi_main, root, attachToRoot);
  }

  public static ActivityAddRelayWifiMainBinding bind(@NonNull View view) {
    // The binding is chosen by the layout recorded on the view, so the view must come from a
    // data-binding layout.
    return DataBindingUtil.bind(view);
  }
}
