/*
 * Declares the typed handle to activity_my_coupon's views, which the ...Impl subclass fills in:
 * the included title bar's own binding, the RecyclerView and the empty-view LinearLayout. The
 * static inflate and bind methods go through ViewDataBinding with the default binding component.
 * The layout id comes from the cn.sylato.my resources, so building the concrete object is left to
 * the data-binding mappers.
 */
package cn.eldania.uboxpro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

/**
 * Views of activity_my_coupon: the title bar, the coupon list and the view shown when there is no coupon.
 */
public abstract class ActivityMyCouponBinding extends ViewDataBinding {
    @NonNull
    public final com.eldania.uboxpro.databinding.DetailTitleViewBinding titleBar;
    @NonNull
    public final androidx.recyclerview.widget.RecyclerView recyclerView;
    @NonNull
    public final android.widget.LinearLayout emptyView;

    /**
     * _localFieldCount is handed to ViewDataBinding, which sizes its observed-field slots from it;
     * the Impl passes 1.
     */
    protected ActivityMyCouponBinding(Object _bindingComponent, View _root, int _localFieldCount, com.eldania.uboxpro.databinding.DetailTitleViewBinding titleBar, androidx.recyclerview.widget.RecyclerView recyclerView, android.widget.LinearLayout emptyView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.titleBar = titleBar;
        this.recyclerView = recyclerView;
        this.emptyView = emptyView;
    }

    @NonNull
    public static ActivityMyCouponBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<ActivityMyCouponBinding>inflateInternal(inflater, cn.sylato.my.R.layout.activity_my_coupon, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityMyCouponBinding inflate(@NonNull LayoutInflater inflater) {
        return ViewDataBinding.<ActivityMyCouponBinding>inflateInternal(inflater, cn.sylato.my.R.layout.activity_my_coupon, null, false, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityMyCouponBinding bind(@NonNull View view) {
        // The view must be the root of an inflated activity_my_coupon, because the result is cast
        // to this type.
        return (ActivityMyCouponBinding) bind(DataBindingUtil.getDefaultComponent(), view, cn.sylato.my.R.layout.activity_my_coupon);
    }
}
