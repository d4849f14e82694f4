/*
 * Binds the views of the subscription order history row layout to typed fields. inflate builds the
 * row from the layout resource and passes it to bind. bind finds the twelve child views by id and
 * throws a NullPointerException naming the first one missing. Only after all twelve are found does
 * it build the binding, with the root cast to RelativeLayout. The fields are final and fixed at
 * construction, so one binding describes exactly one inflated row.
 */
package cn.sylato.pay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.sylato.pay.R;

/**
 * ViewBinding for item_pay_history_subscription.xml.
 */
public final class ItemPayHistorySubscriptionBinding implements ViewBinding {
    /**
     * Top-level view of the inflated layout; both getRoot and getRootLayout return this same
     * object.
     */
    @NonNull
    private final RelativeLayout rootView;

    /**
     * Each public view field below was found by bind inside rootView and is non-null, since bind
     * throws instead of building a binding with a missing view.
     */
    @NonNull
    public final TextView cancelOrderBtn;

    @NonNull
    public final LinearLayout deviceContainer;

    @NonNull
    public final TextView makePaymentBtn;

    @NonNull
    public final TextView orderCouponPrice;

    @NonNull
    public final TextView orderExtraInfo;

    @NonNull
    public final TextView orderNo;

    @NonNull
    public final TextView orderPrice;

    @NonNull
    public final TextView orderPriceTotal;

    @NonNull
    public final TextView orderState;

    @NonNull
    public final TextView orderTime;

    @NonNull
    public final TextView productName;

    @NonNull
    public final LinearLayout removeDeviceContainer;

    /**
     * Private, so instances come only from bind, which has already checked every view.
     */
    private ItemPayHistorySubscriptionBinding(@NonNull RelativeLayout rootView,
                                              @NonNull TextView cancelOrderBtn,
                                              @NonNull LinearLayout deviceContainer,
                                              @NonNull TextView makePaymentBtn,
                                              @NonNull TextView orderCouponPrice,
                                              @NonNull TextView orderExtraInfo,
                                              @NonNull TextView orderNo,
                                              @NonNull TextView orderPrice,
                                              @NonNull TextView orderPriceTotal,
                                              @NonNull TextView orderState,
                                              @NonNull TextView orderTime,
                                              @NonNull TextView productName,
                                              @NonNull LinearLayout removeDeviceContainer) {
        this.rootView = rootView;
        this.cancelOrderBtn = cancelOrderBtn;
        this.deviceContainer = deviceContainer;
        this.makePaymentBtn = makePaymentBtn;
        this.orderCouponPrice = orderCouponPrice;
        this.orderExtraInfo = orderExtraInfo;
        this.orderNo = orderNo;
        this.orderPrice = orderPrice;
        this.orderPriceTotal = orderPriceTotal;
        this.orderState = orderState;
        this.orderTime = orderTime;
        this.productName = productName;
        this.removeDeviceContainer = removeDeviceContainer;
    }

    /**
     * Same object as getRoot, typed as RelativeLayout so callers need no cast.
     */
    @NonNull
    public RelativeLayout getRootLayout() {
        return rootView;
    }

    @NonNull
    @Override
    public View getRoot() {
        return rootView;
    }

    /**
     * Builds a row with no parent, so layout params declared on the layout's root element are not
     * applied.
     */
    @NonNull
    public static ItemPayHistorySubscriptionBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemPayHistorySubscriptionBinding inflate(@NonNull LayoutInflater inflater,
                                                            @Nullable ViewGroup parent,
                                                            boolean attachToParent) {
        // Inflates with attach set to false even when attachToParent is true and then adds the
        // view by hand. This way the bound view is always the row itself, not the parent that
        // inflate returns when it attaches, while parent still supplies layout params.
        // attachToParent true with a null parent fails at addView with a NullPointerException.
        View view = inflater.inflate(R.layout.item_pay_history_subscription, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static ItemPayHistorySubscriptionBinding bind(@NonNull View view) {
        // One id variable is reused for every lookup, so on failure missingId reports the id that
        // was just searched.
        int id = R.id.cancel_order_btn;
        // findChildViewById is generic, so the cast to TextView happens on assignment; a different
        // view type under this id makes bind throw ClassCastException.
        TextView cancelOrderBtn = ViewBindings.findChildViewById(view, id);
        if (cancelOrderBtn == null) {
            throw missingId(view, id);
        }

        id = R.id.device_container;
        LinearLayout deviceContainer = ViewBindings.findChildViewById(view, id);
        if (deviceContainer == null) {
            throw missingId(view, id);
        }

        id = R.id.make_payment_btn;
        TextView makePaymentBtn = ViewBindings.findChildViewById(view, id);
        if (makePaymentBtn == null) {
            throw missingId(view, id);
        }

        id = R.id.order_coupon_price;
        TextView orderCouponPrice = ViewBindings.findChildViewById(view, id);
        if (orderCouponPrice == null) {
            throw missingId(view, id);
        }

        id = R.id.order_extra_info;
        TextView orderExtraInfo = ViewBindings.findChildViewById(view, id);
        if (orderExtraInfo == null) {
            throw missingId(view, id);
        }

        id = R.id.order_no;
        TextView orderNo = ViewBindings.findChildViewById(view, id);
        if (orderNo == null) {
            throw missingId(view, id);
        }

        id = R.id.order_price;
        TextView orderPrice = ViewBindings.findChildViewById(view, id);
        if (orderPrice == null) {
            throw missingId(view, id);
        }

        id = R.id.order_price_total;
        TextView orderPriceTotal = ViewBindings.findChildViewById(view, id);
        if (orderPriceTotal == null) {
            throw missingId(view, id);
        }

        id = R.id.order_state;
        TextView orderState = ViewBindings.findChildViewById(view, id);
        if (orderState == null) {
            throw missingId(view, id);
        }

        id = R.id.order_time;
        TextView orderTime = ViewBindings.findChildViewById(view, id);
        if (orderTime == null) {
            throw missingId(view, id);
        }

        id = R.id.product_name;
        TextView productName = ViewBindings.findChildViewById(view, id);
        if (productName == null) {
            throw missingId(view, id);
        }

        id = R.id.remove_device_container;
        LinearLayout removeDeviceContainer = ViewBindings.findChildViewById(view, id);
        if (removeDeviceContainer == null) {
            throw missingId(view, id);
        }

        // The root cast assumes the layout's top element is a RelativeLayout; otherwise this
        // throws ClassCastException after all lookups succeed.
        return new ItemPayHistorySubscriptionBinding((RelativeLayout) view,
                cancelOrderBtn,
                deviceContainer,
                makePaymentBtn,
                orderCouponPrice,
                orderExtraInfo,
                orderNo,
                orderPrice,
                orderPriceTotal,
                orderState,
                orderTime,
                productName,
                removeDeviceContainer);
    }

    /**
     * Returned rather than thrown so each call site reads as throw missingId(...); the message
     * uses the full resource name, of the form package:id/order_no when that view is absent.
     */
    private static NullPointerException missingId(View view, int id) {
        String resourceName = view.getResources().getResourceName(id);
        return new NullPointerException("Missing required view with ID: " + resourceName);
    }
}
