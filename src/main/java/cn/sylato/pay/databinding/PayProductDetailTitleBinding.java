/*
 * A title row's view binding: a LinearLayout root and four TextViews for a plan's name, days,
 * device count and price. inflate builds the layout and hands it to bind, which looks up the four
 * views by id and wraps them with the root.
 */
package cn.sylato.pay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

/**
 * Binding of pay_product_detail_title, the head of a price detail: plan name, days, device count and price.
 */
public final class PayProductDetailTitleBinding implements ViewBinding {
  @NonNull
  private final android.widget.LinearLayout rootView;

  @NonNull
  public final android.widget.TextView productDay;

  @NonNull
  public final android.widget.TextView productDeviceNum;

  @NonNull
  public final android.widget.TextView productName;

  @NonNull
  public final android.widget.TextView productPrice;

  private PayProductDetailTitleBinding(@NonNull android.widget.LinearLayout rootView, @NonNull android.widget.TextView productDay, @NonNull android.widget.TextView productDeviceNum, @NonNull android.widget.TextView productName, @NonNull android.widget.TextView productPrice) {
    this.rootView = rootView;
    this.productDay = productDay;
    this.productDeviceNum = productDeviceNum;
    this.productName = productName;
    this.productPrice = productPrice;
  }

  @Override
  @NonNull
  public android.widget.LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PayProductDetailTitleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated unattached and added afterwards only when asked. With attachToParent
    // true, parent must be non-null or addView fails.
    View root = inflater.inflate(cn.sylato.pay.R.layout.pay_product_detail_title, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PayProductDetailTitleBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the layout's root LayoutParams are not applied. The caller attaches the
    // view itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PayProductDetailTitleBinding bind(@NonNull View rootView) {
    // findViewById searches the whole subtree, so each id may sit at any depth under the root. The
    // views are stored exactly as found.
    android.widget.TextView productDay = rootView.findViewById(cn.sylato.pay.R.id.product_day);
    android.widget.TextView productDeviceNum = rootView.findViewById(cn.sylato.pay.R.id.product_device_num);
    android.widget.TextView productName = rootView.findViewById(cn.sylato.pay.R.id.product_name);
    android.widget.TextView productPrice = rootView.findViewById(cn.sylato.pay.R.id.product_price);
    // The root must be a LinearLayout; any other view type fails here with a ClassCastException.
    return new PayProductDetailTitleBinding((android.widget.LinearLayout) rootView, productDay, productDeviceNum, productName, productPrice);
  }
}
