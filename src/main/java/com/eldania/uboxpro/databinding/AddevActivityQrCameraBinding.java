/*
 * Declares the typed handle for addev_activity_qr_camera. It holds six views and the included
 * title binding as final fields, plus a bindable CaptureViewModel slot. Callers obtain an instance
 * through the static inflate or bind methods, which delegate to DataBindingUtil for this layout
 * and return the implementation under this type.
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
 * Binding of addev_activity_qr_camera: the views its page looks up, and its view model.
 */
public abstract class AddevActivityQrCameraBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.Button btnOpenLightShow;

  @NonNull
  public final android.widget.Button btnScanText;

  /**
   * A CameraX PreviewView from androidx.camera.view.
   */
  @NonNull
  public final androidx.camera.view.PreviewView capturePreview;

  @NonNull
  public final android.widget.ImageView captureScanLine;

  /**
   * Holds the included title's own binding, not a view. Its views are reached through its fields.
   */
  @NonNull
  public final com.eldania.uboxpro.databinding.DetailTitleViewBinding detailTitle;

  @NonNull
  public final android.widget.TextView textCannotFind;

  @NonNull
  public final android.widget.TextView tvAddFlashLight;

  /**
   * Set only through setCaptureVM. getCaptureVM returns null until a model has been stored.
   */
  @Bindable
  protected cn.sylato.device.ui.CaptureViewModel mCaptureVM;

  /**
   * Stores each view exactly as given. _localFieldCount goes straight to ViewDataBinding.
   */
  protected AddevActivityQrCameraBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.Button btnOpenLightShow, android.widget.Button btnScanText, androidx.camera.view.PreviewView capturePreview, android.widget.ImageView captureScanLine, com.eldania.uboxpro.databinding.DetailTitleViewBinding detailTitle, android.widget.TextView textCannotFind, android.widget.TextView tvAddFlashLight) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnOpenLightShow = btnOpenLightShow;
    this.btnScanText = btnScanText;
    this.capturePreview = capturePreview;
    this.captureScanLine = captureScanLine;
    this.detailTitle = detailTitle;
    this.textCannotFind = textCannotFind;
    this.tvAddFlashLight = tvAddFlashLight;
  }

  public abstract void setCaptureVM(@Nullable cn.sylato.device.ui.CaptureViewModel CaptureVM);

  @Nullable
  public cn.sylato.device.ui.CaptureViewModel getCaptureVM() {
    return mCaptureVM;
  }

  @NonNull
  public static AddevActivityQrCameraBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // When attachToRoot is true, the inflated tree is added to root before the binding is
    // returned.
    return DataBindingUtil.inflate(inflater, cn.sylato.device.R.layout.addev_activity_qr_camera, root, attachToRoot);
  }

  @NonNull
  public static AddevActivityQrCameraBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the caller must add the returned root view to a hierarchy.
    return DataBindingUtil.inflate(inflater, cn.sylato.device.R.layout.addev_activity_qr_camera, null, false);
  }

  public static AddevActivityQrCameraBinding bind(@NonNull View view) {
    // Works only on a view inflated from this layout, and returns the binding already stored on it
    // if there is one.
    return DataBindingUtil.bind(view);
  }
}
