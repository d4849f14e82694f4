/*
 * Gives typed access to the views of the player_layout_device_status_bar_view layout. Either
 * inflate overload inflates the layout and passes the root to bind. bind looks up eleven child
 * views by id, stops at the first absent one and throws with that id's resource name. A successful
 * bind returns an object that holds the root RelativeLayout and every child as a final field, so
 * callers use the views directly instead of searching the tree again.
 */
package cn.sylato.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.sylato.player.R;

public final class PlayerLayoutDeviceStatusBarViewBinding implements ViewBinding {
  /**
   * Root of the layout. bind casts whatever view it receives to RelativeLayout, so the root passed
   * in must be one.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ProgressBar batteryPb;

  @NonNull
  public final RelativeLayout batteryRl;

  @NonNull
  public final TextView batteryTv;

  @NonNull
  public final ImageView imageBattery;

  @NonNull
  public final ImageView imageBatteryFlag;

  @NonNull
  public final ImageView imageWifi;

  @NonNull
  public final LinearLayout onlineNumLl;

  @NonNull
  public final LinearLayout statusBarLl;

  @NonNull
  public final TextView temptureTv;

  @NonNull
  public final TextView txtLowpower;

  @NonNull
  public final TextView txtOnlineNumberlive;

  /**
   * Private, so bind is the only caller, and it calls only after all eleven lookups have
   * succeeded; that is why no field can be null.
   */
  private PlayerLayoutDeviceStatusBarViewBinding(@NonNull RelativeLayout rootView,
      @NonNull ProgressBar batteryPb, @NonNull RelativeLayout batteryRl,
      @NonNull TextView batteryTv, @NonNull ImageView imageBattery,
      @NonNull ImageView imageBatteryFlag, @NonNull ImageView imageWifi,
      @NonNull LinearLayout onlineNumLl, @NonNull LinearLayout statusBarLl,
      @NonNull TextView temptureTv, @NonNull TextView txtLowpower,
      @NonNull TextView txtOnlineNumberlive) {
    this.rootView = rootView;
    this.batteryPb = batteryPb;
    this.batteryRl = batteryRl;
    this.batteryTv = batteryTv;
    this.imageBattery = imageBattery;
    this.imageBatteryFlag = imageBatteryFlag;
    this.imageWifi = imageWifi;
    this.onlineNumLl = onlineNumLl;
    this.statusBarLl = statusBarLl;
    this.temptureTv = temptureTv;
    this.txtLowpower = txtLowpower;
    this.txtOnlineNumberlive = txtOnlineNumberlive;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PlayerLayoutDeviceStatusBarViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlayerLayoutDeviceStatusBarViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false so that parent only supplies layout params, then adds the
    // root by hand. parent must be non-null whenever attachToParent is true, because addView is
    // called on it.
    View root = inflater.inflate(R.layout.player_layout_device_status_bar_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlayerLayoutDeviceStatusBarViewBinding bind(@NonNull View rootView) {
    // id always holds the view being looked up, so a failed lookup can name it
    int id;
    // The ids are checked in a fixed order and only the first missing one is reported. For
    // example, if battery_rl is absent the search stops there, and the message names battery_rl
    // even when later views are also absent.
    missingId: {
      id = R.id.battery_pb;
      ProgressBar batteryPb = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (batteryPb == null) {
        break missingId;
      }

      id = R.id.battery_rl;
      RelativeLayout batteryRl = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (batteryRl == null) {
        break missingId;
      }

      id = R.id.battery_tv;
      TextView batteryTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (batteryTv == null) {
        break missingId;
      }

      id = R.id.image_battery;
      ImageView imageBattery = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageBattery == null) {
        break missingId;
      }

      id = R.id.image_battery_flag;
      ImageView imageBatteryFlag = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageBatteryFlag == null) {
        break missingId;
      }

      id = R.id.image_wifi;
      ImageView imageWifi = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageWifi == null) {
        break missingId;
      }

      id = R.id.online_num_ll;
      LinearLayout onlineNumLl = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (onlineNumLl == null) {
        break missingId;
      }

      id = R.id.status_bar_ll;
      LinearLayout statusBarLl = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (statusBarLl == null) {
        break missingId;
      }

      id = R.id.tempture_tv;
      TextView temptureTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (temptureTv == null) {
        break missingId;
      }

      id = R.id.txt_lowpower;
      TextView txtLowpower = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (txtLowpower == null) {
        break missingId;
      }

      id = R.id.txtOnlineNumberlive;
      TextView txtOnlineNumberlive = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (txtOnlineNumberlive == null) {
        break missingId;
      }

      // Reached only when every lookup found its view. The cast throws ClassCastException if the
      // root is not a RelativeLayout.
      return new PlayerLayoutDeviceStatusBarViewBinding((RelativeLayout) rootView, batteryPb,
          batteryRl, batteryTv, imageBattery, imageBatteryFlag, imageWifi, onlineNumLl,
          statusBarLl, temptureTv, txtLowpower, txtOnlineNumberlive);
    }
    // Reached only through a break. id still holds the failed lookup, and getResourceName turns it
    // into the package:type/entry form used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
