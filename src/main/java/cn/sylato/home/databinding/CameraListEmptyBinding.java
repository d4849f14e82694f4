/*
 * View binding for the empty camera list layout: inflate builds the view tree and hands it to
 * bind, which looks up the play image and the demo view by id and wraps them together with the
 * root. bind throws if either child is missing, naming the missing id.
 */
package cn.sylato.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.sylato.home.R;

public final class CameraListEmptyBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivMainPlay;

  @NonNull
  public final LinearLayout rlDemoView;

  private CameraListEmptyBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivMainPlay,
      @NonNull LinearLayout rlDemoView) {
    this.rootView = rootView;
    this.ivMainPlay = ivMainPlay;
    this.rlDemoView = rlDemoView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CameraListEmptyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CameraListEmptyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so that the addView call below does the attaching; with
    // attachToParent true the parent must be non-null.
    View root = inflater.inflate(R.layout.camera_list_empty, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CameraListEmptyBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id before searching, so after a break id still holds the view that was not
    // found, and the message below can name it.
    missingId: {
      id = R.id.iv_main_play;
      ImageView ivMainPlay = ViewBindings.findChildViewById(rootView, id);
      if (ivMainPlay == null) {
        break missingId;
      }

      id = R.id.rl_demo_view;
      LinearLayout rlDemoView = ViewBindings.findChildViewById(rootView, id);
      if (rlDemoView == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout.
      return new CameraListEmptyBinding((LinearLayout) rootView, ivMainPlay, rlDemoView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
