/*
 * Gives typed access to the cloud list title row. inflate loads player_cloud_list_title and passes
 * its root to bind. bind looks up the ImageView and the inner RelativeLayout by id and returns
 * them with the root. It throws a NullPointerException naming the first id it cannot find.
 */
package cn.sylato.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.sylato.player.R;

/**
 * Holds typed references to the views in player_cloud_list_title, the title row of the cloud
 * video list.
 */
public final class PlayerCloudListTitleBinding implements ViewBinding {
  /**
   * The outermost view of the layout, returned by getRoot.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView imHomeAddr;

  @NonNull
  public final RelativeLayout selectLeftLl;

  private PlayerCloudListTitleBinding(@NonNull RelativeLayout rootView, @NonNull ImageView imHomeAddr, @NonNull RelativeLayout selectLeftLl) {
    this.rootView = rootView;
    this.imHomeAddr = imHomeAddr;
    this.selectLeftLl = selectLeftLl;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PlayerCloudListTitleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlayerCloudListTitleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflates without attaching so that the parent only supplies layout parameters; when
    // attachToParent is true, parent must be non-null because addView is then called on it.
    View root = inflater.inflate(R.layout.player_cloud_list_title, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlayerCloudListTitleBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this labelled block with id still holding the missing id,
    // so later lookups are skipped.
    missingId: {
      id = R.id.im_home_addr;
      ImageView imHomeAddr = ViewBindings.findChildViewById(rootView, id);
      if (imHomeAddr == null) {
        break missingId;
      }

      id = R.id.select_left_ll;
      RelativeLayout selectLeftLl = ViewBindings.findChildViewById(rootView, id);
      if (selectLeftLl == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout, so bind expects the root of this layout and not a view
      // inside it.
      return new PlayerCloudListTitleBinding((RelativeLayout) rootView, imHomeAddr, selectLeftLl);
    }
    // If im_home_addr is found but select_left_ll is not, id holds R.id.select_left_ll here, and
    // the message ends with its full resource name in package:id/select_left_ll form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
