/*
 * Binds the ten named views of the device list title bar under a RelativeLayout root. bind looks
 * up every view by id in a fixed order and builds the binding only when all of them are found.
 * Otherwise it throws, naming the first id that is missing. The inflate overloads produce the tree
 * that bind checks. The public final fields then give callers direct access to each view for the
 * life of the binding.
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
 * View binding for detail_title_dev, the title bar of the device list with its home, search, message and add buttons.
 */
public final class DetailTitleDevBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout content;

  /**
   * Typed as a plain View, so callers reach only base View state, such as visibility, and not
   * image or text methods.
   */
  @NonNull
  public final View homeMessageUnread;

  @NonNull
  public final ImageView ivHomeMessage;

  @NonNull
  public final ImageView ivSearch;

  @NonNull
  public final LinearLayout llHomeAddr;

  @NonNull
  public final RelativeLayout messageLl;

  @NonNull
  public final ImageView rightImage;

  @NonNull
  public final LinearLayout rightLl;

  @NonNull
  public final TextView title;

  @NonNull
  public final LinearLayout titleFather;

  /**
   * Takes every view that bind has already found. The constructor is private, so bind is the only
   * way to get an instance, and every field is then non-null.
   */
  private DetailTitleDevBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout content, @NonNull View homeMessageUnread, @NonNull ImageView ivHomeMessage, @NonNull ImageView ivSearch, @NonNull LinearLayout llHomeAddr, @NonNull RelativeLayout messageLl, @NonNull ImageView rightImage, @NonNull LinearLayout rightLl, @NonNull TextView title, @NonNull LinearLayout titleFather) {
    this.rootView = rootView;
    this.content = content;
    this.homeMessageUnread = homeMessageUnread;
    this.ivHomeMessage = ivHomeMessage;
    this.ivSearch = ivSearch;
    this.llHomeAddr = llHomeAddr;
    this.messageLl = messageLl;
    this.rightImage = rightImage;
    this.rightLl = rightLl;
    this.title = title;
    this.titleFather = titleFather;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DetailTitleDevBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false; with true and a null parent, addView
   * throws NullPointerException. The root is attached after inflating, so bind receives the same
   * root view either way.
   */
  @NonNull
  public static DetailTitleDevBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(cn.sylato.home.R.layout.detail_title_dev, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DetailTitleDevBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before each lookup. Breaking out of this block leaves id at the view that
    // was not found, and the code below reports its resource name. The lookup order therefore
    // decides which missing view is named when several are absent.
    missingId: {
      id = cn.sylato.home.R.id.content;
      RelativeLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = cn.sylato.home.R.id.home_message_unread;
      View homeMessageUnread = ViewBindings.findChildViewById(rootView, id);
      if (homeMessageUnread == null) {
        break missingId;
      }

      id = cn.sylato.home.R.id.iv_home_message;
      ImageView ivHomeMessage = ViewBindings.findChildViewById(rootView, id);
      if (ivHomeMessage == null) {
        break missingId;
      }

      id = cn.sylato.home.R.id.iv_search;
      ImageView ivSearch = ViewBindings.findChildViewById(rootView, id);
      if (ivSearch == null) {
        break missingId;
      }

      id = cn.sylato.home.R.id.ll_home_addr;
      LinearLayout llHomeAddr = ViewBindings.findChildViewById(rootView, id);
      if (llHomeAddr == null) {
        break missingId;
      }

      id = cn.sylato.home.R.id.message_ll;
      RelativeLayout messageLl = ViewBindings.findChildViewById(rootView, id);
      if (messageLl == null) {
        break missingId;
      }

      id = cn.sylato.home.R.id.right_image;
      ImageView rightImage = ViewBindings.findChildViewById(rootView, id);
      if (rightImage == null) {
        break missingId;
      }

      id = cn.sylato.home.R.id.right_ll;
      LinearLayout rightLl = ViewBindings.findChildViewById(rootView, id);
      if (rightLl == null) {
        break missingId;
      }

      id = cn.sylato.home.R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = cn.sylato.home.R.id.title_father;
      LinearLayout titleFather = ViewBindings.findChildViewById(rootView, id);
      if (titleFather == null) {
        break missingId;
      }

      // Reached only when all ten lookups succeed. The cast requires the root of detail_title_dev
      // to be a RelativeLayout, or it throws ClassCastException.
      return new DetailTitleDevBinding((RelativeLayout) rootView, content, homeMessageUnread, ivHomeMessage, ivSearch, llHomeAddr, messageLl, rightImage, rightLl, title, titleFather);
    }
    // getResourceName turns the numeric id into a readable package:type/name string for the
    // exception message. An id the resources do not know would itself throw
    // Resources.NotFoundException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
