/*
 * Describes the addev_activity_relay_sellect_type layout: two included title bindings and a view
 * model slot. AddevActivityRelaySellectTypeBindingImpl fills the fields and stores the view model.
 * The static inflate and bind methods reach it through DataBindingUtil with the layout id from
 * cn.sylato.device.R.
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

/**
 * Binding of addev_activity_relay_sellect_type: the views its page looks up, and its view model.
 */
public abstract class AddevActivityRelaySellectTypeBinding extends ViewDataBinding {
  @NonNull
  public final com.eldania.uboxpro.databinding.DetailTitleViewBinding detailTitle;

  @NonNull
  public final com.eldania.uboxpro.databinding.AddevConfigGuideTitleViewBinding guideTitle;

  /**
   * Null until setViewModel is called; getViewModel returns it unchanged.
   */
  @Bindable
  protected cn.sylato.device.ui.relay.AddevRelaySellectTypeViewModel mViewModel;

  protected AddevActivityRelaySellectTypeBinding(Object _bindingComponent, View _root, int _localFieldCount, com.eldania.uboxpro.databinding.DetailTitleViewBinding detailTitle, com.eldania.uboxpro.databinding.AddevConfigGuideTitleViewBinding guideTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.detailTitle = detailTitle;
    this.guideTitle = guideTitle;
  }

  /**
   * The implementation stores the value without requesting a rebind.
   */
  public abstract void setViewModel(@Nullable cn.sylato.device.ui.relay.AddevRelaySellectTypeViewModel viewModel);

  @Nullable
  public cn.sylato.device.ui.relay.AddevRelaySellectTypeViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static AddevActivityRelaySellectTypeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true the root is added to root; the result type is inferred, so a layout
    // mapped to another binding fails at the call site.
    return DataBindingUtil.inflate(inflater, cn.sylato.device.R.layout.addev_activity_relay_sellect_type, root, attachToRoot);
  }

  @NonNull
  public static AddevActivityRelaySellectTypeBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent; the caller attaches the root later.
    return DataBindingUtil.inflate(inflater, cn.sylato.device.R.layout.addev_activity_relay_sellect_type, null, false);
  }

  public static AddevActivityRelaySellectTypeBinding bind(@NonNull View view) {
    // Uses the layout recorded on the view to find the binding, so the view must come from that
    // data-binding layout.
    return DataBindingUtil.bind(view);
  }
}
