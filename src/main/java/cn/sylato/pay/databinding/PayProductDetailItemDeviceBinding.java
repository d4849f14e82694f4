/*
 * Plain view binding for one device row. inflate creates the row, and bind looks up its two text
 * views by id, so the fields are set once from the inflated tree.
 */
package cn.sylato.pay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

/**
 * Binding of pay_product_detail_item_device, one device row of a price detail: its name and price.
 */
public final class PayProductDetailItemDeviceBinding implements ViewBinding {
  @NonNull
  private final android.widget.LinearLayout rootView;

  @NonNull
  public final android.widget.TextView deviceName;

  @NonNull
  public final android.widget.TextView devicePrice;

  private PayProductDetailItemDeviceBinding(@NonNull android.widget.LinearLayout rootView, @NonNull android.widget.TextView deviceName, @NonNull android.widget.TextView devicePrice) {
    this.rootView = rootView;
    this.deviceName = deviceName;
    this.devicePrice = devicePrice;
  }

  @Override
  @NonNull
  public android.widget.LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PayProductDetailItemDeviceBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent without attaching lets the row's layout parameters be resolved
    // for that parent; attaching is then done by hand.
    View root = inflater.inflate(cn.sylato.pay.R.layout.pay_product_detail_item_device, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true, or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PayProductDetailItemDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PayProductDetailItemDeviceBinding bind(@NonNull View rootView) {
    // rootView must be a LinearLayout holding views with ids device_name and device_price. A
    // missing id leaves that field null, and a root of another type makes the cast throw
    // ClassCastException.
    android.widget.TextView deviceName = rootView.findViewById(cn.sylato.pay.R.id.device_name);
    android.widget.TextView devicePrice = rootView.findViewById(cn.sylato.pay.R.id.device_price);
    return new PayProductDetailItemDeviceBinding((android.widget.LinearLayout) rootView, deviceName, devicePrice);
  }
}
