/*
 * Binds the three views of the footer under the device list, one layout and two text views, by
 * looking up each required id under a LinearLayout root. If any view is absent, it fails with the
 * missing id's name. Both inflate overloads build the view tree and hand it to bind, which does
 * the checking.
 */
package cn.sylato.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * View binding for camera_list_foot, the add-device and guide links under the device list.
 */
public final class CameraListFootBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout llRelayRouter;

  @NonNull
  public final TextView tvMainAdd;

  @NonNull
  public final TextView tvMainGuide;

  private CameraListFootBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout llRelayRouter, @NonNull TextView tvMainAdd, @NonNull TextView tvMainGuide) {
    this.rootView = rootView;
    this.llRelayRouter = llRelayRouter;
    this.tvMainAdd = tvMainAdd;
    this.tvMainGuide = tvMainGuide;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CameraListFootBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates without attaching and then adds the root itself when asked, so parent must be
   * non-null whenever attachToParent is true.
   */
  @NonNull
  public static CameraListFootBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(cn.sylato.home.R.layout.camera_list_foot, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CameraListFootBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id before it searches, so a break leaves id at the first missing view and
    // the message below names it. The lookups run in the order listed, so only that first gap is
    // reported.
    missingId: {
      id = cn.sylato.home.R.id.ll_relay_router;
      LinearLayout llRelayRouter = ViewBindings.findChildViewById(rootView, id);
      if (llRelayRouter == null) {
        break missingId;
      }

      id = cn.sylato.home.R.id.tv_main_add;
      TextView tvMainAdd = ViewBindings.findChildViewById(rootView, id);
      if (tvMainAdd == null) {
        break missingId;
      }

      id = cn.sylato.home.R.id.tv_main_guide;
      TextView tvMainGuide = ViewBindings.findChildViewById(rootView, id);
      if (tvMainGuide == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, so a layout whose root is another type fails here with
      // ClassCastException.
      return new CameraListFootBinding((LinearLayout) rootView, llRelayRouter, tvMainAdd, tvMainGuide);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
