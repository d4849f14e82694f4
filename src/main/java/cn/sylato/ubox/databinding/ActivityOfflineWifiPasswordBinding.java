/*
 * Describes the activity_offline_wifi_password layout as one included title binding plus a view
 * model slot. ActivityOfflineWifiPasswordBindingImpl supplies setViewModel and the bind pass; the
 * static methods here reach it through DataBindingUtil using the layout id from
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
 * Binding of activity_offline_wifi_password: the views its page looks up, and its view model.
 */
public abstract class ActivityOfflineWifiPasswordBinding extends ViewDataBinding {
  @NonNull
  public final com.eldania.uboxpro.databinding.DetailTitleViewBinding detailTitle;

  /**
   * Null until setViewModel is called; getViewModel returns it as stored.
   */
  @Bindable
  protected cn.sylato.device.ui.config.OfflineWifiPasswordViewModel mViewModel;

  protected ActivityOfflineWifiPasswordBinding(Object _bindingComponent, View _root, int _localFieldCount, com.eldania.uboxpro.databinding.DetailTitleViewBinding detailTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.detailTitle = detailTitle;
  }

  /**
   * The implementation decides whether setting the view model redraws anything.
   */
  public abstract void setViewModel(@Nullable cn.sylato.device.ui.config.OfflineWifiPasswordViewModel viewModel);

  @Nullable
  public cn.sylato.device.ui.config.OfflineWifiPasswordViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static ActivityOfflineWifiPasswordBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // The inferred return type means a mismatched layout fails with ClassCastException at the
    // caller.
    return DataBindingUtil.inflate(inflater, cn.sylato.device.R.layout.activity_offline_wifi_password, root, attachToRoot);
  }

  @NonNull
  public static ActivityOfflineWifiPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no container layout params until it is attached.
    return DataBindingUtil.inflate(inflater, cn.sylato.device.R.layout.activity_offline_wifi_password, null, false);
  }

  public static ActivityOfflineWifiPasswordBinding bind(@NonNull View view) {
    // Finds the binding from the layout the view was inflated from.
    return DataBindingUtil.bind(view);
  }
}
