/*
 * Abstract data-binding base for the zone screen. It exposes every view with an id as a public
 * final field: four numbered sets of window, player and rect views, the tool buttons, and the
 * guide overlays. It also holds a view model slot. The inflate and bind factories go through
 * DataBindingUtil, which returns the generated subclass for this layout. That subclass fills no
 * view from the view model, so screen code works with these fields directly.
 */
package cn.sylato.settings.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of activity_setting_zone: drawing the motion-detection zones of a device over its live picture: one window per camera with its zones, the drawing tools and their first-use guide.
 */
public abstract class ActivitySettingZoneBinding extends ViewDataBinding {
  /**
   * Tool buttons are LinearLayouts rather than Button widgets, so a click listener must be set on
   * the layout itself.
   */
  @NonNull
  public final android.widget.LinearLayout backBtn;

  @NonNull
  public final android.widget.LinearLayout clearBtn;

  @NonNull
  public final android.widget.RelativeLayout clearGuideRl;

  /**
   * A custom view from the app's widget package; the binding only holds it.
   */
  @NonNull
  public final cn.sylato.widget.DirectionView directionView;

  /**
   * dragWindow1 to dragWindow4 go with monitor1 to monitor4 and rectView1 to rectView4 by number;
   * index 1 is the first set, not 0.
   */
  @NonNull
  public final android.widget.RelativeLayout dragWindow1;

  @NonNull
  public final android.widget.RelativeLayout dragWindow2;

  @NonNull
  public final android.widget.RelativeLayout dragWindow3;

  @NonNull
  public final android.widget.RelativeLayout dragWindow4;

  @NonNull
  public final android.widget.LinearLayout fillBtn;

  /**
   * Each guide layout ending in GuideRl pairs by name with a tool button, e.g. fillGuideRl with
   * fillBtn and yesGuideRl with yesBtn.
   */
  @NonNull
  public final android.widget.RelativeLayout fillGuideRl;

  /**
   * Declared as a plain View, so only View methods are available without a cast.
   */
  @NonNull
  public final android.view.View guildLive;

  @NonNull
  public final android.widget.TextView guildSkipTv;

  @NonNull
  public final android.widget.LinearLayout hideBtn;

  @NonNull
  public final android.widget.RelativeLayout hideGuideRl;

  /**
   * hideIv is the image of the hide button and hideLl a separate container; both are reached
   * directly, not through hideBtn.
   */
  @NonNull
  public final android.widget.ImageView hideIv;

  @NonNull
  public final android.widget.LinearLayout hideLl;

  @NonNull
  public final android.widget.LinearLayout liveGuideLl;

  @NonNull
  public final android.widget.TextView liveGuideTv;

  /**
   * Player views from a separate widget package; this binding only stores the four references and
   * never starts or stops them.
   */
  @NonNull
  public final com.cysatec.widget.FloatingAimPlayerView monitor1;

  @NonNull
  public final com.cysatec.widget.FloatingAimPlayerView monitor2;

  @NonNull
  public final com.cysatec.widget.FloatingAimPlayerView monitor3;

  @NonNull
  public final com.cysatec.widget.FloatingAimPlayerView monitor4;

  @NonNull
  public final android.widget.LinearLayout ptzBtn;

  /**
   * The image inside the ptz button, kept as its own field so it can be changed without searching
   * the button's children.
   */
  @NonNull
  public final android.widget.ImageView ptzBtnImg;

  @NonNull
  public final android.widget.RelativeLayout ptzGuideRl;

  /**
   * Custom rect views from the app's widget package, one per numbered window; nothing here sets or
   * reads their content.
   */
  @NonNull
  public final cn.sylato.widget.RectView rectView1;

  @NonNull
  public final cn.sylato.widget.RectView rectView2;

  @NonNull
  public final cn.sylato.widget.RectView rectView3;

  @NonNull
  public final cn.sylato.widget.RectView rectView4;

  @NonNull
  public final android.widget.LinearLayout removeBtn;

  @NonNull
  public final android.widget.RelativeLayout removeGuideRl;

  /**
   * The image inside the remove button, reachable without a lookup.
   */
  @NonNull
  public final android.widget.ImageView removeImg;

  @NonNull
  public final android.widget.LinearLayout switchBtn;

  @NonNull
  public final android.widget.RelativeLayout switchGuideRl;

  /**
   * switchLl is kept apart from switchBtn, so the two can be shown or hidden separately.
   */
  @NonNull
  public final android.widget.LinearLayout switchLl;

  /**
   * Overlay for the live-video guide; guildLive, guildSkipTv, liveGuideLl and liveGuideTv belong
   * to the same guide group by name.
   */
  @NonNull
  public final android.widget.RelativeLayout videoGuildRl;

  @NonNull
  public final android.widget.LinearLayout yesBtn;

  @NonNull
  public final android.widget.RelativeLayout yesGuideRl;

  /**
   * The subclass assigns this but reads no field from it while binding, so holding a view model
   * changes nothing on screen.
   */
  @Bindable
  protected cn.sylato.device.DeviceSettingZoneViewModel mViewModel;

  /**
   * Forty view parameters in alphabetical field order, not layout order; the subclass picks each
   * one from its own slot, so adding a view means changing both lists.
   */
  protected ActivitySettingZoneBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.LinearLayout backBtn, android.widget.LinearLayout clearBtn, android.widget.RelativeLayout clearGuideRl, cn.sylato.widget.DirectionView directionView, android.widget.RelativeLayout dragWindow1, android.widget.RelativeLayout dragWindow2, android.widget.RelativeLayout dragWindow3, android.widget.RelativeLayout dragWindow4, android.widget.LinearLayout fillBtn, android.widget.RelativeLayout fillGuideRl, android.view.View guildLive, android.widget.TextView guildSkipTv, android.widget.LinearLayout hideBtn, android.widget.RelativeLayout hideGuideRl, android.widget.ImageView hideIv, android.widget.LinearLayout hideLl, android.widget.LinearLayout liveGuideLl, android.widget.TextView liveGuideTv, com.cysatec.widget.FloatingAimPlayerView monitor1, com.cysatec.widget.FloatingAimPlayerView monitor2, com.cysatec.widget.FloatingAimPlayerView monitor3, com.cysatec.widget.FloatingAimPlayerView monitor4, android.widget.LinearLayout ptzBtn, android.widget.ImageView ptzBtnImg, android.widget.RelativeLayout ptzGuideRl, cn.sylato.widget.RectView rectView1, cn.sylato.widget.RectView rectView2, cn.sylato.widget.RectView rectView3, cn.sylato.widget.RectView rectView4, android.widget.LinearLayout removeBtn, android.widget.RelativeLayout removeGuideRl, android.widget.ImageView removeImg, android.widget.LinearLayout switchBtn, android.widget.RelativeLayout switchGuideRl, android.widget.LinearLayout switchLl, android.widget.RelativeLayout videoGuildRl, android.widget.LinearLayout yesBtn, android.widget.RelativeLayout yesGuideRl) {
    super(_bindingComponent, _root, _localFieldCount);
    this.backBtn = backBtn;
    this.clearBtn = clearBtn;
    this.clearGuideRl = clearGuideRl;
    this.directionView = directionView;
    this.dragWindow1 = dragWindow1;
    this.dragWindow2 = dragWindow2;
    this.dragWindow3 = dragWindow3;
    this.dragWindow4 = dragWindow4;
    this.fillBtn = fillBtn;
    this.fillGuideRl = fillGuideRl;
    this.guildLive = guildLive;
    this.guildSkipTv = guildSkipTv;
    this.hideBtn = hideBtn;
    this.hideGuideRl = hideGuideRl;
    this.hideIv = hideIv;
    this.hideLl = hideLl;
    this.liveGuideLl = liveGuideLl;
    this.liveGuideTv = liveGuideTv;
    this.monitor1 = monitor1;
    this.monitor2 = monitor2;
    this.monitor3 = monitor3;
    this.monitor4 = monitor4;
    this.ptzBtn = ptzBtn;
    this.ptzBtnImg = ptzBtnImg;
    this.ptzGuideRl = ptzGuideRl;
    this.rectView1 = rectView1;
    this.rectView2 = rectView2;
    this.rectView3 = rectView3;
    this.rectView4 = rectView4;
    this.removeBtn = removeBtn;
    this.removeGuideRl = removeGuideRl;
    this.removeImg = removeImg;
    this.switchBtn = switchBtn;
    this.switchGuideRl = switchGuideRl;
    this.switchLl = switchLl;
    this.videoGuildRl = videoGuildRl;
    this.yesBtn = yesBtn;
    this.yesGuideRl = yesGuideRl;
  }

  public abstract void setViewModel(@Nullable cn.sylato.device.DeviceSettingZoneViewModel viewModel);

  @Nullable
  public cn.sylato.device.DeviceSettingZoneViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static ActivitySettingZoneBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false, root only supplies layout parameters and the new view is not added
    // to it.
    return DataBindingUtil.inflate(inflater, cn.sylato.settings.R.layout.activity_setting_zone, root, attachToRoot);
  }

  @NonNull
  public static ActivitySettingZoneBinding inflate(@NonNull LayoutInflater inflater) {
    return DataBindingUtil.inflate(inflater, cn.sylato.settings.R.layout.activity_setting_zone, null, false);
  }

  /**
   * For a view already inflated from this layout; DataBindingUtil finds the binding tagged on it
   * or builds one.
   */
  public static ActivitySettingZoneBinding bind(@NonNull View view) {
    return DataBindingUtil.bind(view);
  }
}
