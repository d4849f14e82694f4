/*
 * Exposes the views of the wireless connect page and the view model attached to it. The inflate
 * overloads and bind create or adopt the layout through DataBindingUtil and return the concrete
 * subclass typed as this class. The view fields are final and filled once by the subclass
 * constructor. Only the view model reference changes later, through the abstract setter.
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
 * Binding of addev_activity_connect_four: the views its page looks up, and its view model.
 */
public abstract class AddevActivityConnectFourBinding extends ViewDataBinding {
  /**
   * Each title include is held as a nested binding, so its own views sit one level further in.
   */
  @NonNull
  public final com.eldania.uboxpro.databinding.DetailTitleViewBinding detailTitle;

  @NonNull
  public final com.eldania.uboxpro.databinding.AddevConfigGuideTitleViewBinding guideTitle;

  @NonNull
  public final android.widget.TextView ivRotateCircleProcess;

  @NonNull
  public final android.widget.ImageView wirelessGifView;

  /**
   * Holds whatever setConnectWirelessVM last stored, and is null before the first call.
   */
  @Bindable
  protected cn.sylato.device.ui.connect.AddevConnectFourViewModel mConnectWirelessVM;

  /**
   * The subclass hands in views it has already cast; this constructor only keeps them.
   */
  protected AddevActivityConnectFourBinding(Object _bindingComponent, View _root, int _localFieldCount, com.eldania.uboxpro.databinding.DetailTitleViewBinding detailTitle, com.eldania.uboxpro.databinding.AddevConfigGuideTitleViewBinding guideTitle, android.widget.TextView ivRotateCircleProcess, android.widget.ImageView wirelessGifView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.detailTitle = detailTitle;
    this.guideTitle = guideTitle;
    this.ivRotateCircleProcess = ivRotateCircleProcess;
    this.wirelessGifView = wirelessGifView;
  }

  public abstract void setConnectWirelessVM(@Nullable cn.sylato.device.ui.connect.AddevConnectFourViewModel ConnectWirelessVM);

  @Nullable
  public cn.sylato.device.ui.connect.AddevConnectFourViewModel getConnectWirelessVM() {
    return mConnectWirelessVM;
  }

  @NonNull
  public static AddevActivityConnectFourBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return DataBindingUtil.inflate(inflater, cn.sylato.device.R.layout.addev_activity_connect_four, root, attachToRoot);
  }

  @NonNull
  public static AddevActivityConnectFourBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with no attach leaves the layout's root without parent-derived layout
    // parameters until a caller adds it to a container.
    return DataBindingUtil.inflate(inflater, cn.sylato.device.R.layout.addev_activity_connect_four, null, false);
  }

  public static AddevActivityConnectFourBinding bind(@NonNull View view) {
    // An existing binding on the view is returned as is; if it belongs to a different layout, the
    // implicit cast to this class throws.
    return DataBindingUtil.bind(view);
  }
}
