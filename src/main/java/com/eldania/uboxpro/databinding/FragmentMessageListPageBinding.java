/*
 * Exposes the nine views of fragment_message_list_page, covering the date controls, a filter
 * selector, a list and an empty view, as final fields. A caller inflates the layout through an
 * inflate method, or wraps an existing root with bind, and reads the fields directly. The subclass
 * does the view lookup and calls the protected constructor once.
 */
package com.eldania.uboxpro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Binding of fragment_message_list_page, one page of the message center: the day bar, the device filter and the list.
 */
public abstract class FragmentMessageListPageBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout emptyMessageLl;

  @NonNull
  public final ImageView icEventDown;

  @NonNull
  public final ImageView ivDateNext;

  @NonNull
  public final ImageView ivDatePrev;

  /**
   * AndroidX RecyclerView, so the layout must declare that class for the subclass cast to succeed.
   */
  @NonNull
  public final RecyclerView messageListRv;

  @NonNull
  public final LinearLayout selectLeftLl;

  @NonNull
  public final TextView selectLeftTv;

  @NonNull
  public final TextView tvDate;

  /**
   * Kept as plain View, so any view class in the layout is accepted.
   */
  @NonNull
  public final View vDateMessageDot;

  /**
   * The arguments arrive from slots 1 to 9 in this order. Three ImageViews and two TextViews sit
   * next to each other, so a swap would compile but mix them up.
   */
  protected FragmentMessageListPageBinding(Object _bindingComponent, View _root, int _localFieldCount, LinearLayout emptyMessageLl, ImageView icEventDown, ImageView ivDateNext, ImageView ivDatePrev, RecyclerView messageListRv, LinearLayout selectLeftLl, TextView selectLeftTv, TextView tvDate, View vDateMessageDot) {
    super(_bindingComponent, _root, _localFieldCount);
    this.emptyMessageLl = emptyMessageLl;
    this.icEventDown = icEventDown;
    this.ivDateNext = ivDateNext;
    this.ivDatePrev = ivDatePrev;
    this.messageListRv = messageListRv;
    this.selectLeftLl = selectLeftLl;
    this.selectLeftTv = selectLeftTv;
    this.tvDate = tvDate;
    this.vDateMessageDot = vDateMessageDot;
  }

  @NonNull
  public static FragmentMessageListPageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false, root only supplies layout parameters.
    return DataBindingUtil.inflate(inflater, cn.sylato.home.R.layout.fragment_message_list_page, root, attachToRoot);
  }

  @NonNull
  public static FragmentMessageListPageBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so no container layout parameters apply yet.
    return DataBindingUtil.inflate(inflater, cn.sylato.home.R.layout.fragment_message_list_page, null, false);
  }

  public static FragmentMessageListPageBinding bind(@NonNull View view) {
    // The returned binding may be null, as it carries no @NonNull.
    return DataBindingUtil.bind(view);
  }
}
