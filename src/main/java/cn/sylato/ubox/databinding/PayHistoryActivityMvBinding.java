/*
 * Gives typed access to the pay_activity_history views and to the PayHistoryViewModel they are
 * bound to. The views are the included title bar, the ListView, and the empty-state container with
 * its icon. Instances come from inflate or bind, which go through DataBindingUtil.
 */
package cn.sylato.ubox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.sylato.pay.viewmodel.PayHistoryViewModel;

import com.eldania.uboxpro.databinding.DetailTitleBinding;

/**
 * Binding of pay_activity_history, the pay history page: the title bar, the order list and its empty view.
 */
public abstract class PayHistoryActivityMvBinding extends ViewDataBinding {
  /**
   * Binding of the included title layout; its views are reached through this object, not through
   * fields of this class.
   */
  @NonNull
  public final DetailTitleBinding deTi;

  @NonNull
  public final ImageView historyEmptyIcon;

  @NonNull
  public final LinearLayout historyEmptyView;

  @NonNull
  public final ListView historyLv;

  @Bindable
  protected PayHistoryViewModel mViewModel;

  /**
   * Receives views already located in the tree; _localFieldCount is passed to ViewDataBinding,
   * which sizes its observable slots from it.
   */
  protected PayHistoryActivityMvBinding(Object _bindingComponent, View _root, int _localFieldCount,
      DetailTitleBinding deTi, ImageView historyEmptyIcon, LinearLayout historyEmptyView, ListView historyLv) {
    super(_bindingComponent, _root, _localFieldCount);
    this.deTi = deTi;
    this.historyEmptyIcon = historyEmptyIcon;
    this.historyEmptyView = historyEmptyView;
    this.historyLv = historyLv;
  }

  /**
   * The concrete binding decides how the model reaches the views.
   */
  public abstract void setViewModel(@Nullable PayHistoryViewModel viewModel);

  @Nullable
  public PayHistoryViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static PayHistoryActivityMvBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false, root only provides layout parameters, and the caller must add the
    // returned view.
    return DataBindingUtil.inflate(inflater, cn.sylato.pay.R.layout.pay_activity_history, root, attachToRoot);
  }

  @NonNull
  public static PayHistoryActivityMvBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root has no parent layout parameters until it is added.
    return DataBindingUtil.inflate(inflater, cn.sylato.pay.R.layout.pay_activity_history, null, false);
  }

  public static PayHistoryActivityMvBinding bind(@NonNull View view) {
    // Wraps the root of an already inflated pay_activity_history tree.
    return DataBindingUtil.bind(view);
  }
}
