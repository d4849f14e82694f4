/*
 * Looks up and holds the views of the player_activity_playback_mp4 layout, including a nested
 * binding for the title bar, with no data binding variables. Both inflate paths inflate the layout
 * detached, attach it by hand if asked, and end in bind. bind searches the root for each required
 * view in a fixed order. It either builds the binding from all ten views or throws, naming the
 * first id it could not find. The root is kept privately and exposed through getRoot.
 */
package cn.sylato.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.sylato.player.R;

public final class PlayerActivityPlaybackMp4Binding implements ViewBinding {
  /**
   * bind casts the passed view to RelativeLayout, so a root of another type fails with
   * ClassCastException.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout deviceSetRoot;

  @NonNull
  public final RelativeLayout eventLl;

  @NonNull
  public final FrameLayout foundFrameLayout;

  @NonNull
  public final ImageView ivCalendar;

  @NonNull
  public final ImageView ivExpandStatusView;

  @NonNull
  public final ImageView ivFileType;

  @NonNull
  public final FrameLayout playerFrameLayout;

  @NonNull
  public final RelativeLayout rlSubTitle;

  @NonNull
  public final PlayerActivityMp4TitleBinding titleBar;

  @NonNull
  public final TextView tvDateTimeDesc;

  private PlayerActivityPlaybackMp4Binding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout deviceSetRoot, @NonNull RelativeLayout eventLl,
      @NonNull FrameLayout foundFrameLayout, @NonNull ImageView ivCalendar,
      @NonNull ImageView ivExpandStatusView, @NonNull ImageView ivFileType,
      @NonNull FrameLayout playerFrameLayout, @NonNull RelativeLayout rlSubTitle,
      @NonNull PlayerActivityMp4TitleBinding titleBar, @NonNull TextView tvDateTimeDesc) {
    this.rootView = rootView;
    this.deviceSetRoot = deviceSetRoot;
    this.eventLl = eventLl;
    this.foundFrameLayout = foundFrameLayout;
    this.ivCalendar = ivCalendar;
    this.ivExpandStatusView = ivExpandStatusView;
    this.ivFileType = ivFileType;
    this.playerFrameLayout = playerFrameLayout;
    this.rlSubTitle = rlSubTitle;
    this.titleBar = titleBar;
    this.tvDateTimeDesc = tvDateTimeDesc;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PlayerActivityPlaybackMp4Binding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so no parent layout params are applied to the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlayerActivityPlaybackMp4Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the root take layout params from parent;
    // attaching is then done explicitly below.
    View root = inflater.inflate(R.layout.player_activity_playback_mp4, parent, false);
    if (attachToParent) {
      // Precondition: parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlayerActivityPlaybackMp4Binding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block and is reported by its id below.
    int id;
    // Labelled block: each lookup sets id first, so on a break id still names the view that was
    // not found.
    missingId: {
      id = R.id.device_set_root;
      // findChildViewById searches the descendants of rootView for the id and returns null when it
      // is absent.
      LinearLayout deviceSetRoot = ViewBindings.findChildViewById(rootView, id);
      if (deviceSetRoot == null) {
        break missingId;
      }

      id = R.id.event_ll;
      RelativeLayout eventLl = ViewBindings.findChildViewById(rootView, id);
      if (eventLl == null) {
        break missingId;
      }

      id = R.id.foundFrameLayout;
      FrameLayout foundFrameLayout = ViewBindings.findChildViewById(rootView, id);
      if (foundFrameLayout == null) {
        break missingId;
      }

      id = R.id.ivCalendar;
      ImageView ivCalendar = ViewBindings.findChildViewById(rootView, id);
      if (ivCalendar == null) {
        break missingId;
      }

      id = R.id.iv_expand_status_view;
      ImageView ivExpandStatusView = ViewBindings.findChildViewById(rootView, id);
      if (ivExpandStatusView == null) {
        break missingId;
      }

      id = R.id.iv_file_type;
      ImageView ivFileType = ViewBindings.findChildViewById(rootView, id);
      if (ivFileType == null) {
        break missingId;
      }

      id = R.id.playerFrameLayout;
      FrameLayout playerFrameLayout = ViewBindings.findChildViewById(rootView, id);
      if (playerFrameLayout == null) {
        break missingId;
      }

      id = R.id.rl_sub_title;
      RelativeLayout rlSubTitle = ViewBindings.findChildViewById(rootView, id);
      if (rlSubTitle == null) {
        break missingId;
      }

      id = R.id.titleBar;
      // The title bar is found as a plain View, then wrapped by
      // PlayerActivityMp4TitleBinding.bind.
      View titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }
      PlayerActivityMp4TitleBinding binding_titleBar = PlayerActivityMp4TitleBinding.bind(titleBar);

      id = R.id.tv_date_time_desc;
      // tv_date_time_desc is checked last; if only it is missing, the title bar binding built
      // above is dropped and the exception names this id.
      TextView tvDateTimeDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvDateTimeDesc == null) {
        break missingId;
      }

      return new PlayerActivityPlaybackMp4Binding((RelativeLayout) rootView, deviceSetRoot, eventLl,
          foundFrameLayout, ivCalendar, ivExpandStatusView, ivFileType, playerFrameLayout,
          rlSubTitle, binding_titleBar, tvDateTimeDesc);
    }
    // getResourceName turns the id into its package:type/name form; for example, a missing
    // event_ll gives a name ending in id/event_ll.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null lets callers rely on every field being non-null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
