/*
 * A total row's view binding: a LinearLayout root and one TextView for the total price. inflate
 * creates the view and passes it to bind, which finds the TextView by id.
 */
package cn.sylato.pay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

/**
 * Binding of pay_product_detail_total, the total of a price detail.
 */
public final class PayProductDetailTotalBinding implements ViewBinding {
  @NonNull
  private final android.widget.LinearLayout rootView;

  @NonNull
  public final android.widget.TextView productTotalPrice;

  private PayProductDetailTotalBinding(@NonNull android.widget.LinearLayout rootView, @NonNull android.widget.TextView productTotalPrice) {
    this.rootView = rootView;
    this.productTotalPrice = productTotalPrice;
  }

  @Override
  @NonNull
  public android.widget.LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PayProductDetailTotalBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false and then calling addView keeps one path for both cases. A null
    // parent with attachToParent true fails at addView.
    View root = inflater.inflate(cn.sylato.pay.R.layout.pay_product_detail_total, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PayProductDetailTotalBinding inflate(@NonNull LayoutInflater inflater) {
    // A parentless inflate leaves layout params unset until the view is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PayProductDetailTotalBinding bind(@NonNull View rootView) {
    // The total view is looked up anywhere beneath the root and stored as found.
    android.widget.TextView productTotalPrice = rootView.findViewById(cn.sylato.pay.R.id.product_total_price);
    // bind accepts only a root that is a LinearLayout; any other type throws a ClassCastException.
    return new PayProductDetailTotalBinding((android.widget.LinearLayout) rootView, productTotalPrice);
  }
}
