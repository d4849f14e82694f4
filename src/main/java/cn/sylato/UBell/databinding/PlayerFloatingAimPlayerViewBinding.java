/*
 * Binds the floating aim player layout to typed fields. `inflate` loads the layout without
 * attaching it, adds it to a parent if asked, and hands the root to `bind`. `bind` looks up each
 * required child by id in a fixed order and wraps the nested privacy layout in its own binding. If
 * any lookup fails, the first missing id is turned into its resource name and a
 * `NullPointerException` is thrown. A returned binding therefore has every field set, each once,
 * through the private constructor.
 */
package cn.sylato.UBell.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.sylato.UBell.R;

import com.cysatec.widget.PlayerView;

public final class PlayerFloatingAimPlayerViewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView aimImg;

  @NonNull
  public final ImageView aimLineDown;

  @NonNull
  public final ImageView aimLineLeft;

  @NonNull
  public final ImageView aimLineRight;

  @NonNull
  public final RelativeLayout aimLineRl;

  @NonNull
  public final ImageView aimLineUp;

  /**
   * Typed as the library's `PlayerView`, so the lookup in `bind` returns it without a cast at the
   * call site.
   */
  @NonNull
  public final PlayerView glViewFloat2Click;

  /**
   * Holds a binding object rather than the raw view, so callers reach the included layout's
   * children through it.
   */
  @NonNull
  public final SystemPrivacyLayoutBinding systemPrivacyLayout;

  @NonNull
  public final TextView tvWhoAmI;

  private PlayerFloatingAimPlayerViewBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView aimImg, @NonNull ImageView aimLineDown, @NonNull ImageView aimLineLeft,
      @NonNull ImageView aimLineRight, @NonNull RelativeLayout aimLineRl,
      @NonNull ImageView aimLineUp, @NonNull PlayerView glViewFloat2Click,
      @NonNull SystemPrivacyLayoutBinding systemPrivacyLayout, @NonNull TextView tvWhoAmI) {
    this.rootView = rootView;
    this.aimImg = aimImg;
    this.aimLineDown = aimLineDown;
    this.aimLineLeft = aimLineLeft;
    this.aimLineRight = aimLineRight;
    this.aimLineRl = aimLineRl;
    this.aimLineUp = aimLineUp;
    this.glViewFloat2Click = glViewFloat2Click;
    this.systemPrivacyLayout = systemPrivacyLayout;
    this.tvWhoAmI = tvWhoAmI;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PlayerFloatingAimPlayerViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the layout is inflated with no parent layout params and
    // stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlayerFloatingAimPlayerViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false keeps `root` as the layout's own root; attaching here would make
    // `inflate` return the parent instead. The root is then added by hand below.
    View root = inflater.inflate(R.layout.player_floating_aim_player_view, parent, false);
    // When `attachToParent` is true, `parent` must be non-null, since it is dereferenced here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlayerFloatingAimPlayerViewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Every lookup writes its id to `id` before searching. A break out of this block therefore
    // leaves `id` naming exactly the view that was not found.
    missingId: {
      id = R.id.aim_img;
      ImageView aimImg = ViewBindings.findChildViewById(rootView, id);
      if (aimImg == null) {
        break missingId;
      }

      id = R.id.aim_line_down;
      ImageView aimLineDown = ViewBindings.findChildViewById(rootView, id);
      if (aimLineDown == null) {
        break missingId;
      }

      id = R.id.aim_line_left;
      ImageView aimLineLeft = ViewBindings.findChildViewById(rootView, id);
      if (aimLineLeft == null) {
        break missingId;
      }

      id = R.id.aim_line_right;
      ImageView aimLineRight = ViewBindings.findChildViewById(rootView, id);
      if (aimLineRight == null) {
        break missingId;
      }

      id = R.id.aim_line_rl;
      RelativeLayout aimLineRl = ViewBindings.findChildViewById(rootView, id);
      if (aimLineRl == null) {
        break missingId;
      }

      id = R.id.aim_line_up;
      ImageView aimLineUp = ViewBindings.findChildViewById(rootView, id);
      if (aimLineUp == null) {
        break missingId;
      }

      id = R.id.gl_view_float_2_click;
      PlayerView glViewFloat2Click = ViewBindings.findChildViewById(rootView, id);
      if (glViewFloat2Click == null) {
        break missingId;
      }

      id = R.id.system_privacy_layout;
      // Found as a plain `View` because it is the root of an included layout, which is then
      // wrapped by that layout's own binding.
      View systemPrivacyLayout = ViewBindings.findChildViewById(rootView, id);
      if (systemPrivacyLayout == null) {
        break missingId;
      }
      SystemPrivacyLayoutBinding binding_systemPrivacyLayout = SystemPrivacyLayoutBinding.bind(systemPrivacyLayout);

      id = R.id.tv_who_am_i;
      TextView tvWhoAmI = ViewBindings.findChildViewById(rootView, id);
      if (tvWhoAmI == null) {
        break missingId;
      }

      // The cast requires the passed root to be a `RelativeLayout`; any other view type throws
      // `ClassCastException` here.
      return new PlayerFloatingAimPlayerViewBinding((RelativeLayout) rootView, aimImg, aimLineDown,
          aimLineLeft, aimLineRight, aimLineRl, aimLineUp, glViewFloat2Click,
          binding_systemPrivacyLayout, tvWhoAmI);
    }
    // `getResourceName` yields the package:type/entry form. For example, a missing `tv_who_am_i`
    // gives a message ending in ":id/tv_who_am_i".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
