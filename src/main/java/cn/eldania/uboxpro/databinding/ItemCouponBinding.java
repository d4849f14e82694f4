/*
 * View-binding holder for item_coupon, built either by inflating the layout or by wrapping a view
 * that is already inflated, with no data-binding variables or observers. bind looks up each of the
 * nine child views by id under the root. If any is absent it fails at once with a
 * NullPointerException; otherwise it hands them all to the private constructor, so a built
 * instance always holds non-null views. The root must be a LinearLayout, since bind casts it.
 */
package cn.eldania.uboxpro.databinding;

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

import cn.sylato.my.R;

/**
 * View binding of item_coupon: the coupon card (amount, name, expiry, action) and the part that
 * expands to show its usage rules.
 */
public final class ItemCouponBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final RelativeLayout layoutCoupon;
    @NonNull
    public final TextView tvDiscount;
    @NonNull
    public final TextView tvDiscountUnit;
    @NonNull
    public final TextView tvName;
    @NonNull
    public final TextView tvExpirationDate;
    @NonNull
    public final TextView tvAction;
    @NonNull
    public final LinearLayout layoutExpand;
    @NonNull
    public final ImageView ivArrow;
    @NonNull
    public final TextView tvUsageRules;

    /**
     * Only bind calls this, after every view has been checked for null.
     */
    private ItemCouponBinding(@NonNull LinearLayout rootView, @NonNull RelativeLayout layoutCoupon,
            @NonNull TextView tvDiscount, @NonNull TextView tvDiscountUnit, @NonNull TextView tvName,
            @NonNull TextView tvExpirationDate, @NonNull TextView tvAction, @NonNull LinearLayout layoutExpand,
            @NonNull ImageView ivArrow, @NonNull TextView tvUsageRules) {
        this.rootView = rootView;
        this.layoutCoupon = layoutCoupon;
        this.tvDiscount = tvDiscount;
        this.tvDiscountUnit = tvDiscountUnit;
        this.tvName = tvName;
        this.tvExpirationDate = tvExpirationDate;
        this.tvAction = tvAction;
        this.layoutExpand = layoutExpand;
        this.ivArrow = ivArrow;
        this.tvUsageRules = tvUsageRules;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemCouponBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Passing parent without attaching lets the inflater build layout params from it. The root
        // is then added separately, so root stays the item's own view; attaching through the
        // inflater would return the parent instead.
        View root = inflater.inflate(R.layout.item_coupon, parent, false);
        if (attachToParent) {
            // parent must be non-null when attachToParent is true.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemCouponBinding bind(@NonNull View rootView) {
        // id holds the id being looked up; each lookup below reassigns it inside the call.
        int id = R.id.layout_coupon;
        // findChildViewById returns null when no child of rootView has the id.
        RelativeLayout layoutCoupon = ViewBindings.findChildViewById(rootView, id);
        TextView tvDiscount = ViewBindings.findChildViewById(rootView, id = R.id.tv_discount);
        TextView tvDiscountUnit = ViewBindings.findChildViewById(rootView, id = R.id.tv_discount_unit);
        TextView tvName = ViewBindings.findChildViewById(rootView, id = R.id.tv_name);
        TextView tvExpirationDate = ViewBindings.findChildViewById(rootView, id = R.id.tv_expiration_date);
        TextView tvAction = ViewBindings.findChildViewById(rootView, id = R.id.tv_action);
        LinearLayout layoutExpand = ViewBindings.findChildViewById(rootView, id = R.id.layout_expand);
        ImageView ivArrow = ViewBindings.findChildViewById(rootView, id = R.id.iv_arrow);
        TextView tvUsageRules = ViewBindings.findChildViewById(rootView, id = R.id.tv_usage_rules);
        // All nine lookups run before this single check. A layout missing any of these ids
        // therefore fails here rather than later, on first use of the view.
        if (layoutCoupon == null || tvDiscount == null || tvDiscountUnit == null || tvName == null
                || tvExpirationDate == null || tvAction == null || layoutExpand == null || ivArrow == null
                || tvUsageRules == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        // The cast throws ClassCastException if the root is not a LinearLayout.
        return new ItemCouponBinding((LinearLayout) rootView, layoutCoupon, tvDiscount, tvDiscountUnit, tvName,
                tvExpirationDate, tvAction, layoutExpand, ivArrow, tvUsageRules);
    }
}
