/*
 * Holds direct references to the views of the cloud marketing layout, whose root is a LinearLayout
 * that also appears as llCloudMarketing. inflate builds the tree from
 * R.layout.player_layout_cloud_marketing, attaches it to a parent only on request, and passes it
 * to bind. bind looks up each required child by id and throws a NullPointerException naming the
 * first one it cannot find. The layout holds four pay options (basic, lite, premium and standard),
 * each a LinearLayout container paired with a PayTagView, plus several text views.
 */
package cn.sylato.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.sylato.player.R;
import cn.sylato.view.PayTagView;

/**
 * <p>
 * Use the static factory method {@link #bind(android.view.View)} to generate a PlayerLayoutCloudMarketingBinding.
 * If the {@code View} is inflated with a {@link android.content.res.Resources.Theme Theme} different
 * than that provided in the app's {@code LayoutInflater}, use one of the {@link LayoutInflater}
 * factory methods (such as {@link #inflate(android.view.LayoutInflater) inflate}) to set the
 * correct {@code Theme}.
 */
@SuppressWarnings("all")
public final class PlayerLayoutCloudMarketingBinding implements ViewBinding {
  /**
   * The root returned by getRoot; llCloudMarketing refers to the same object.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView actuvate;

  @NonNull
  public final TextView limitedTimeOfferTip;

  /**
   * Not found by id: bind casts the root, so this field is the root view itself.
   */
  @NonNull
  public final LinearLayout llCloudMarketing;

  /**
   * Each of the four pay options has a container field and a tag field with the same prefix, each
   * found under its own id.
   */
  @NonNull
  public final LinearLayout payBasicContainer;

  @NonNull
  public final PayTagView payBasicTag;

  @NonNull
  public final LinearLayout payLiteContainer;

  @NonNull
  public final PayTagView payLiteTag;

  @NonNull
  public final LinearLayout payPremiumContainer;

  @NonNull
  public final PayTagView payPremiumTag;

  @NonNull
  public final LinearLayout payStandardContainer;

  @NonNull
  public final PayTagView payStandardTag;

  @NonNull
  public final TextView payStandardTip;

  /**
   * Private, so bind is the only way to get an instance. There are no checks here because bind has
   * already rejected any null.
   */
  private PlayerLayoutCloudMarketingBinding(@NonNull LinearLayout rootView,
      @NonNull TextView actuvate, @NonNull TextView limitedTimeOfferTip,
      @NonNull LinearLayout llCloudMarketing, @NonNull LinearLayout payBasicContainer,
      @NonNull PayTagView payBasicTag, @NonNull LinearLayout payLiteContainer,
      @NonNull PayTagView payLiteTag, @NonNull LinearLayout payPremiumContainer,
      @NonNull PayTagView payPremiumTag, @NonNull LinearLayout payStandardContainer,
      @NonNull PayTagView payStandardTag, @NonNull TextView payStandardTip) {
    this.rootView = rootView;
    this.actuvate = actuvate;
    this.limitedTimeOfferTip = limitedTimeOfferTip;
    this.llCloudMarketing = llCloudMarketing;
    this.payBasicContainer = payBasicContainer;
    this.payBasicTag = payBasicTag;
    this.payLiteContainer = payLiteContainer;
    this.payLiteTag = payLiteTag;
    this.payPremiumContainer = payPremiumContainer;
    this.payPremiumTag = payPremiumTag;
    this.payStandardContainer = payStandardContainer;
    this.payStandardTag = payStandardTag;
    this.payStandardTip = payStandardTip;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PlayerLayoutCloudMarketingBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is neither attached nor given layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlayerLayoutCloudMarketingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false. The parent, if any, only supplies layout params, and attaching
    // happens by hand below.
    View root = inflater.inflate(R.layout.player_layout_cloud_marketing, parent, false);
    // Precondition: attachToParent true needs a non-null parent, or addView on null throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlayerLayoutCloudMarketingBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing id is reported.
    int id;
    // A failed lookup breaks out of this block with id still set to the id that failed; only a
    // full run reaches the return.
    missingId: {
      id = R.id.actuvate;
      TextView actuvate = ViewBindings.findChildViewById(rootView, id);
      if (actuvate == null) {
        break missingId;
      }

      id = R.id.limitedTimeOfferTip;
      TextView limitedTimeOfferTip = ViewBindings.findChildViewById(rootView, id);
      if (limitedTimeOfferTip == null) {
        break missingId;
      }

      // The root is cast rather than looked up, and id is not changed. A root that is not a
      // LinearLayout throws ClassCastException here rather than the missing-id error.
      LinearLayout llCloudMarketing = (LinearLayout) rootView;

      id = R.id.pay_basic_container;
      LinearLayout payBasicContainer = ViewBindings.findChildViewById(rootView, id);
      if (payBasicContainer == null) {
        break missingId;
      }

      id = R.id.pay_basic_tag;
      PayTagView payBasicTag = ViewBindings.findChildViewById(rootView, id);
      if (payBasicTag == null) {
        break missingId;
      }

      id = R.id.pay_lite_container;
      LinearLayout payLiteContainer = ViewBindings.findChildViewById(rootView, id);
      if (payLiteContainer == null) {
        break missingId;
      }

      id = R.id.pay_lite_tag;
      PayTagView payLiteTag = ViewBindings.findChildViewById(rootView, id);
      if (payLiteTag == null) {
        break missingId;
      }

      id = R.id.pay_premium_container;
      LinearLayout payPremiumContainer = ViewBindings.findChildViewById(rootView, id);
      if (payPremiumContainer == null) {
        break missingId;
      }

      id = R.id.pay_premium_tag;
      PayTagView payPremiumTag = ViewBindings.findChildViewById(rootView, id);
      if (payPremiumTag == null) {
        break missingId;
      }

      id = R.id.pay_standard_container;
      LinearLayout payStandardContainer = ViewBindings.findChildViewById(rootView, id);
      if (payStandardContainer == null) {
        break missingId;
      }

      id = R.id.pay_standard_tag;
      PayTagView payStandardTag = ViewBindings.findChildViewById(rootView, id);
      if (payStandardTag == null) {
        break missingId;
      }

      id = R.id.pay_standard_tip;
      TextView payStandardTip = ViewBindings.findChildViewById(rootView, id);
      if (payStandardTip == null) {
        break missingId;
      }

      // Six arguments are LinearLayout, including the root twice, and four are PayTagView. The
      // order must match the constructor exactly, or fields get swapped without any compile error.
      return new PlayerLayoutCloudMarketingBinding((LinearLayout) rootView, actuvate,
          limitedTimeOfferTip, llCloudMarketing, payBasicContainer, payBasicTag, payLiteContainer,
          payLiteTag, payPremiumContainer, payPremiumTag, payStandardContainer, payStandardTag,
          payStandardTip);
    }
    // For example, a layout without pay_standard_tip leaves id as R.id.pay_standard_tip. The
    // message then ends with the package:type/entry name that getResourceName returns for it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
