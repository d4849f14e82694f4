/*
 * Holds direct references to every view of the cloud video file list item layout, whose root is a
 * SwipeMenuLayout. inflate builds the view tree from R.layout.player_item_cloud_video_file, adds
 * it to a parent only on request, and hands it to bind. bind finds each required child by id, and
 * the private constructor only stores what bind found. A layout missing any required id makes bind
 * throw a NullPointerException naming that id, so a returned instance never holds a null view. The
 * root is exposed twice, through getRoot and through the swipeLayout field.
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

import com.cunoraz.gifview.library.GifView;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import io.netopen.hotbitmapgg.library.view.RingProgressBar;

/**
 * <p>
 * Use the static factory method {@link #bind(android.view.View)} to generate a PlayerItemCloudVideoFileBinding.
 * If the {@code View} is inflated with a {@link android.content.res.Resources.Theme Theme} different
 * than that provided in the app's {@code LayoutInflater}, use one of the {@link LayoutInflater}
 * factory methods (such as {@link #inflate(android.view.LayoutInflater) inflate}) to set the
 * correct {@code Theme}.
 */
@SuppressWarnings("all")
public final class PlayerItemCloudVideoFileBinding implements ViewBinding {
  /**
   * The inflated root. getRoot returns it, and the swipeLayout field points to the same object
   * because bind passes the one cast root for both.
   */
  @NonNull
  private final SwipeMenuLayout rootView;

  @NonNull
  public final TextView birdConfidenceDetails;

  /**
   * 设备名称
   */
  @NonNull
  public final TextView deviceNameTv;

  @NonNull
  public final FrameLayout downloadFlagContainer;

  @NonNull
  public final ImageView downloadFlagIv;

  /**
   * 进度条
   */
  @NonNull
  public final RingProgressBar downloadProgressBar;

  @NonNull
  public final TextView downloadProgressTv;

  @NonNull
  public final TextView eventBirdNameTv;

  /**
   * 事件名称
   */
  @NonNull
  public final TextView eventNameTv;

  @NonNull
  public final LinearLayout item;

  @NonNull
  public final GifView itemGif;

  @NonNull
  public final View itemGifMask;

  /**
   * 事件图标
   */
  @NonNull
  public final ImageView ivEventType;

  /**
   * The llm-prefixed views repeat the types of the bird confidence, download flag, progress bar,
   * progress text and time views above. Each is filled from its own id, so setting one view never
   * changes its counterpart in the other set.
   */
  @NonNull
  public final TextView llmBirdConfidenceDetails;

  @NonNull
  public final FrameLayout llmDownloadFlagContainer;

  @NonNull
  public final ImageView llmDownloadFlagIv;

  @NonNull
  public final RingProgressBar llmDownloadProgressBar;

  @NonNull
  public final TextView llmDownloadProgressTv;

  @NonNull
  public final RelativeLayout llmRelativeLayout;

  /**
   * 时间
   */
  @NonNull
  public final TextView llmTimeTxt;

  @NonNull
  public final TextView llmTitleTv;

  /**
   * 播放按钮
   */
  @NonNull
  public final ImageView playIcon;

  @NonNull
  public final RelativeLayout relativeLayout;

  @NonNull
  public final RelativeLayout rightLl;

  /**
   * 选中按钮
   */
  @NonNull
  public final ImageView selectCb;

  /**
   * Not found by id: bind casts the root itself, so this is the same instance that getRoot
   * returns.
   */
  @NonNull
  public final SwipeMenuLayout swipeLayout;

  /**
   * 缩略图
   */
  @NonNull
  public final ImageView thumbnailImg;

  /**
   * 时间
   */
  @NonNull
  public final TextView timeTxt;

  @NonNull
  public final TextView tvDownloadSpeed;

  /**
   * Private, so bind is the only way to get an instance. References are assigned without checks
   * because bind has already rejected any null.
   */
  private PlayerItemCloudVideoFileBinding(@NonNull SwipeMenuLayout rootView,
      @NonNull TextView birdConfidenceDetails, @NonNull TextView deviceNameTv,
      @NonNull FrameLayout downloadFlagContainer, @NonNull ImageView downloadFlagIv,
      @NonNull RingProgressBar downloadProgressBar, @NonNull TextView downloadProgressTv,
      @NonNull TextView eventBirdNameTv, @NonNull TextView eventNameTv, @NonNull LinearLayout item,
      @NonNull GifView itemGif, @NonNull View itemGifMask, @NonNull ImageView ivEventType,
      @NonNull TextView llmBirdConfidenceDetails,
      @NonNull FrameLayout llmDownloadFlagContainer, @NonNull ImageView llmDownloadFlagIv,
      @NonNull RingProgressBar llmDownloadProgressBar, @NonNull TextView llmDownloadProgressTv,
      @NonNull RelativeLayout llmRelativeLayout, @NonNull TextView llmTimeTxt,
      @NonNull TextView llmTitleTv, @NonNull ImageView playIcon,
      @NonNull RelativeLayout relativeLayout, @NonNull RelativeLayout rightLl,
      @NonNull ImageView selectCb, @NonNull SwipeMenuLayout swipeLayout,
      @NonNull ImageView thumbnailImg, @NonNull TextView timeTxt,
      @NonNull TextView tvDownloadSpeed) {
    this.rootView = rootView;
    this.birdConfidenceDetails = birdConfidenceDetails;
    this.deviceNameTv = deviceNameTv;
    this.downloadFlagContainer = downloadFlagContainer;
    this.downloadFlagIv = downloadFlagIv;
    this.downloadProgressBar = downloadProgressBar;
    this.downloadProgressTv = downloadProgressTv;
    this.eventBirdNameTv = eventBirdNameTv;
    this.eventNameTv = eventNameTv;
    this.item = item;
    this.itemGif = itemGif;
    this.itemGifMask = itemGifMask;
    this.ivEventType = ivEventType;
    this.llmBirdConfidenceDetails = llmBirdConfidenceDetails;
    this.llmDownloadFlagContainer = llmDownloadFlagContainer;
    this.llmDownloadFlagIv = llmDownloadFlagIv;
    this.llmDownloadProgressBar = llmDownloadProgressBar;
    this.llmDownloadProgressTv = llmDownloadProgressTv;
    this.llmRelativeLayout = llmRelativeLayout;
    this.llmTimeTxt = llmTimeTxt;
    this.llmTitleTv = llmTitleTv;
    this.playIcon = playIcon;
    this.relativeLayout = relativeLayout;
    this.rightLl = rightLl;
    this.selectCb = selectCb;
    this.swipeLayout = swipeLayout;
    this.thumbnailImg = thumbnailImg;
    this.timeTxt = timeTxt;
    this.tvDownloadSpeed = tvDownloadSpeed;
  }

  @Override
  @NonNull
  public SwipeMenuLayout getRoot() {
    // Typed as SwipeMenuLayout rather than View, so callers can use the swipe layout without a
    // cast.
    return rootView;
  }

  @NonNull
  public static PlayerItemCloudVideoFileBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params generated from a container and is not
    // attached, so the caller must add it to a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlayerItemCloudVideoFileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the inflater never attaches. The parent, when given,
    // is used only to build layout params for the root, and attaching is done by hand below.
    View root = inflater.inflate(R.layout.player_item_cloud_video_file, parent, false);
    // Precondition: attachToParent true requires a non-null parent, otherwise addView is called on
    // null and throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts a root inflated elsewhere as long as it is a SwipeMenuLayout that contains every
   * required id.
   */
  @NonNull
  public static PlayerItemCloudVideoFileBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing id is reported.
    int id;
    // The labelled block lets any failed lookup jump past the return straight to the error path,
    // with id still holding the id that failed. Reaching the return means every lookup succeeded.
    missingId: {
      id = R.id.bird_confidence_details;
      // findChildViewById searches below the root at any depth, so nested views are found without
      // walking the tree by hand.
      TextView birdConfidenceDetails = ViewBindings.findChildViewById(rootView, id);
      if (birdConfidenceDetails == null) {
        break missingId;
      }

      id = R.id.device_name_tv;
      TextView deviceNameTv = ViewBindings.findChildViewById(rootView, id);
      if (deviceNameTv == null) {
        break missingId;
      }

      id = R.id.download_flag_container;
      FrameLayout downloadFlagContainer = ViewBindings.findChildViewById(rootView, id);
      if (downloadFlagContainer == null) {
        break missingId;
      }

      id = R.id.download_flag_iv;
      ImageView downloadFlagIv = ViewBindings.findChildViewById(rootView, id);
      if (downloadFlagIv == null) {
        break missingId;
      }

      id = R.id.download_progress_bar;
      RingProgressBar downloadProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (downloadProgressBar == null) {
        break missingId;
      }

      id = R.id.download_progress_tv;
      TextView downloadProgressTv = ViewBindings.findChildViewById(rootView, id);
      if (downloadProgressTv == null) {
        break missingId;
      }

      id = R.id.event_bird_name_tv;
      TextView eventBirdNameTv = ViewBindings.findChildViewById(rootView, id);
      if (eventBirdNameTv == null) {
        break missingId;
      }

      id = R.id.event_name_tv;
      TextView eventNameTv = ViewBindings.findChildViewById(rootView, id);
      if (eventNameTv == null) {
        break missingId;
      }

      id = R.id.item;
      LinearLayout item = ViewBindings.findChildViewById(rootView, id);
      if (item == null) {
        break missingId;
      }

      id = R.id.item_gif;
      GifView itemGif = ViewBindings.findChildViewById(rootView, id);
      if (itemGif == null) {
        break missingId;
      }

      id = R.id.item_gif_mask;
      View itemGifMask = ViewBindings.findChildViewById(rootView, id);
      if (itemGifMask == null) {
        break missingId;
      }

      id = R.id.iv_event_type;
      ImageView ivEventType = ViewBindings.findChildViewById(rootView, id);
      if (ivEventType == null) {
        break missingId;
      }

      id = R.id.llm_bird_confidence_details;
      TextView llmBirdConfidenceDetails = ViewBindings.findChildViewById(rootView, id);
      if (llmBirdConfidenceDetails == null) {
        break missingId;
      }

      id = R.id.llm_download_flag_container;
      FrameLayout llmDownloadFlagContainer = ViewBindings.findChildViewById(rootView, id);
      if (llmDownloadFlagContainer == null) {
        break missingId;
      }

      id = R.id.llm_download_flag_iv;
      ImageView llmDownloadFlagIv = ViewBindings.findChildViewById(rootView, id);
      if (llmDownloadFlagIv == null) {
        break missingId;
      }

      id = R.id.llm_download_progress_bar;
      RingProgressBar llmDownloadProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (llmDownloadProgressBar == null) {
        break missingId;
      }

      id = R.id.llm_download_progress_tv;
      TextView llmDownloadProgressTv = ViewBindings.findChildViewById(rootView, id);
      if (llmDownloadProgressTv == null) {
        break missingId;
      }

      id = R.id.llm_relativeLayout;
      RelativeLayout llmRelativeLayout = ViewBindings.findChildViewById(rootView, id);
      if (llmRelativeLayout == null) {
        break missingId;
      }

      id = R.id.llm_time_txt;
      TextView llmTimeTxt = ViewBindings.findChildViewById(rootView, id);
      if (llmTimeTxt == null) {
        break missingId;
      }

      id = R.id.llm_title_tv;
      TextView llmTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (llmTitleTv == null) {
        break missingId;
      }

      id = R.id.play_icon;
      ImageView playIcon = ViewBindings.findChildViewById(rootView, id);
      if (playIcon == null) {
        break missingId;
      }

      id = R.id.relativeLayout;
      RelativeLayout relativeLayout = ViewBindings.findChildViewById(rootView, id);
      if (relativeLayout == null) {
        break missingId;
      }

      id = R.id.right_ll;
      RelativeLayout rightLl = ViewBindings.findChildViewById(rootView, id);
      if (rightLl == null) {
        break missingId;
      }

      id = R.id.select_cb;
      ImageView selectCb = ViewBindings.findChildViewById(rootView, id);
      if (selectCb == null) {
        break missingId;
      }

      // The root needs no lookup, and id is not updated here. If the root is not a
      // SwipeMenuLayout, this cast throws ClassCastException instead of the missing-id error.
      SwipeMenuLayout swipeLayout = (SwipeMenuLayout) rootView;

      id = R.id.thumbnail_img;
      ImageView thumbnailImg = ViewBindings.findChildViewById(rootView, id);
      if (thumbnailImg == null) {
        break missingId;
      }

      id = R.id.time_txt;
      TextView timeTxt = ViewBindings.findChildViewById(rootView, id);
      if (timeTxt == null) {
        break missingId;
      }

      id = R.id.tvDownloadSpeed;
      TextView tvDownloadSpeed = ViewBindings.findChildViewById(rootView, id);
      if (tvDownloadSpeed == null) {
        break missingId;
      }

      // Argument order must match the constructor's parameter list exactly. Many neighbours share
      // a type, such as the TextView and ImageView arguments, so a swap would still compile.
      return new PlayerItemCloudVideoFileBinding((SwipeMenuLayout) rootView, birdConfidenceDetails,
          deviceNameTv, downloadFlagContainer, downloadFlagIv, downloadProgressBar,
          downloadProgressTv, eventBirdNameTv, eventNameTv, item, itemGif, itemGifMask, ivEventType,
          llmBirdConfidenceDetails, llmDownloadFlagContainer, llmDownloadFlagIv,
          llmDownloadProgressBar, llmDownloadProgressTv, llmRelativeLayout, llmTimeTxt,
          llmTitleTv, playIcon, relativeLayout, rightLl, selectCb, swipeLayout, thumbnailImg,
          timeTxt, tvDownloadSpeed);
    }
    // getResourceName turns the numeric id into its full name in package:type/entry form. For
    // example, a missing time_txt leaves id as R.id.time_txt and gives a name ending in
    // id/time_txt.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null keeps every field non-null. The message names only the
    // first missing view, even if several are absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
