/*
 * Holds the views of one permission row so callers reach them without lookups. inflate builds the
 * row from its layout and hands it to bind. bind finds each required child by id and makes the
 * binding around the root LinearLayout only when all five are present. A missing child ends in a
 * NullPointerException that names its id, and callers that already hold the row's view can call
 * bind directly.
 */
package cn.sylato.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * View binding for item_share_permission_list, one permission choice on the share screens.
 */
public final class ItemSharePermissionListBinding implements ViewBinding {
  /**
   * The layout's outer view, which getRoot returns.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivPermissionSellect;

  @NonNull
  public final RelativeLayout rlPermissionItem;

  @NonNull
  public final TextView tvPermissionDetail;

  @NonNull
  public final TextView tvPermissionInto;

  @NonNull
  public final TextView tvPermissionName;

  private ItemSharePermissionListBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivPermissionSellect, @NonNull RelativeLayout rlPermissionItem, @NonNull TextView tvPermissionDetail, @NonNull TextView tvPermissionInto, @NonNull TextView tvPermissionName) {
    this.rootView = rootView;
    this.ivPermissionSellect = ivPermissionSellect;
    this.rlPermissionItem = rlPermissionItem;
    this.tvPermissionDetail = tvPermissionDetail;
    this.tvPermissionInto = tvPermissionInto;
    this.tvPermissionName = tvPermissionName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSharePermissionListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attach set to false and adds the row afterwards, so the parent still supplies
   * layout parameters while the row, not the parent, becomes the root handed to bind.
   */
  @NonNull
  public static ItemSharePermissionListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(cn.sylato.home.R.layout.item_share_permission_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSharePermissionListBinding bind(@NonNull View rootView) {
    // Holds the id being looked up, so after a break it names the first view that was not found.
    int id;
    // The labelled block lets each failed lookup jump straight to the throw below. Lookups run in
    // a fixed order and stop at the first miss: with rl_permission_item absent, the message names
    // it even if later ids are missing too.
    missingId: {
      id = cn.sylato.home.R.id.iv_permission_sellect;
      ImageView ivPermissionSellect = ViewBindings.findChildViewById(rootView, id);
      if (ivPermissionSellect == null) {
        break missingId;
      }

      id = cn.sylato.home.R.id.rl_permission_item;
      RelativeLayout rlPermissionItem = ViewBindings.findChildViewById(rootView, id);
      if (rlPermissionItem == null) {
        break missingId;
      }

      id = cn.sylato.home.R.id.tv_permission_detail;
      TextView tvPermissionDetail = ViewBindings.findChildViewById(rootView, id);
      if (tvPermissionDetail == null) {
        break missingId;
      }

      id = cn.sylato.home.R.id.tv_permission_into;
      TextView tvPermissionInto = ViewBindings.findChildViewById(rootView, id);
      if (tvPermissionInto == null) {
        break missingId;
      }

      id = cn.sylato.home.R.id.tv_permission_name;
      TextView tvPermissionName = ViewBindings.findChildViewById(rootView, id);
      if (tvPermissionName == null) {
        break missingId;
      }

      // The cast expects the given view to be the layout's LinearLayout root; any other view type
      // throws ClassCastException.
      return new ItemSharePermissionListBinding((LinearLayout) rootView, ivPermissionSellect, rlPermissionItem, tvPermissionDetail, tvPermissionInto, tvPermissionName);
    }
    // getResourceName turns the numeric id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
