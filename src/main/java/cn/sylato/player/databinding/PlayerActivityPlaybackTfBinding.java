/*
 * Looks up and holds the views of the player_activity_playback_tf layout. It follows the same
 * scheme as the MP4 playback binding but needs only six views: no calendar, file-type, subtitle or
 * date text. Both inflate variants inflate detached, optionally attach, then call bind. bind
 * resolves the views in a fixed order and wraps the title bar in a PlayerActivityMp4TitleBinding.
 * Any missing view ends in a NullPointerException naming its resource.
 */
package cn.sylato.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.sylato.player.R;

public final class PlayerActivityPlaybackTfBinding implements ViewBinding {
  /**
   * Exposed through getRoot; bind requires it to be a RelativeLayout, since it casts without
   * checking.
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
  public final ImageView ivExpandStatusView;

  @NonNull
  public final FrameLayout playerFrameLayout;

  @NonNull
  public final PlayerActivityMp4TitleBinding titleBar;

  private PlayerActivityPlaybackTfBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout deviceSetRoot, @NonNull RelativeLayout eventLl,
      @NonNull FrameLayout foundFrameLayout, @NonNull ImageView ivExpandStatusView,
      @NonNull FrameLayout playerFrameLayout, @NonNull PlayerActivityMp4TitleBinding titleBar) {
    this.rootView = rootView;
    this.deviceSetRoot = deviceSetRoot;
    this.eventLl = eventLl;
    this.foundFrameLayout = foundFrameLayout;
    this.ivExpandStatusView = ivExpandStatusView;
    this.playerFrameLayout = playerFrameLayout;
    this.titleBar = titleBar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PlayerActivityPlaybackTfBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attachment, so the caller places the root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlayerActivityPlaybackTfBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is never attached during inflation, even when attachToParent is true, so parent
    // only supplies layout params here.
    View root = inflater.inflate(R.layout.player_activity_playback_tf, parent, false);
    if (attachToParent) {
      // Precondition: a non-null parent is needed when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlayerActivityPlaybackTfBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block and is reported by its id below.
    int id;
    // On any break, id holds the last id assigned, which is the one whose lookup returned null.
    missingId: {
      id = R.id.device_set_root;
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

      id = R.id.iv_expand_status_view;
      ImageView ivExpandStatusView = ViewBindings.findChildViewById(rootView, id);
      if (ivExpandStatusView == null) {
        break missingId;
      }

      id = R.id.playerFrameLayout;
      FrameLayout playerFrameLayout = ViewBindings.findChildViewById(rootView, id);
      if (playerFrameLayout == null) {
        break missingId;
      }

      id = R.id.titleBar;
      // Found as a plain View because the title bar has its own binding class rather than a widget
      // type.
      View titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }
      // Reuses the MP4 title binding, so this layout's titleBar must contain the views that
      // binding expects.
      PlayerActivityMp4TitleBinding binding_titleBar = PlayerActivityMp4TitleBinding.bind(titleBar);

      // Reached only when all six lookups succeeded, so every field of the new binding is
      // non-null.
      return new PlayerActivityPlaybackTfBinding((RelativeLayout) rootView, deviceSetRoot, eventLl,
          foundFrameLayout, ivExpandStatusView, playerFrameLayout, binding_titleBar);
    }
    // Converts the failing id to its full resource name for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
