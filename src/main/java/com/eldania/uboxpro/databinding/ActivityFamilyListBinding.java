/*
 * Abstract binding for the activity_family_list layout, from cn.sylato.home.R: it holds final
 * references to the layout's views, the included title binding and a LocalListViewModel. Every
 * inflate overload ends in inflateInternal, and both bind overloads end in the library's bind. The
 * overloads without a component argument pass DataBindingUtil.getDefaultComponent(). The concrete
 * subclass supplies the views through the constructor and implements setViewModel.
 */
package com.eldania.uboxpro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.sylato.home.viewmodel.LocalListViewModel;

/**
 * The view fields are final and are assigned once in the constructor, so a binding keeps the same
 * views for its whole life.
 */
public abstract class ActivityFamilyListBinding extends ViewDataBinding {
    @NonNull
    public final TextView addTv;
    @NonNull
    public final DetailTitleViewBinding detailTitle;
    @NonNull
    public final RelativeLayout familyAddLl;
    @NonNull
    public final LinearLayout familyEmptyLayout;
    @NonNull
    public final ConstraintLayout familyEmptyLl;
    @NonNull
    public final RelativeLayout familyListRl;
    @NonNull
    public final ListView familyLv;
    /**
     * Written only by the subclass's setViewModel and read back by getViewModel; it is null until
     * a view model is set.
     */
    @Bindable
    protected LocalListViewModel mViewModel;

    public ActivityFamilyListBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView addTv,
        DetailTitleViewBinding detailTitle, RelativeLayout familyAddLl, LinearLayout familyEmptyLayout,
        ConstraintLayout familyEmptyLl, RelativeLayout familyListRl, ListView familyLv) {
        super(_bindingComponent, _root, _localFieldCount);
        this.addTv = addTv;
        this.detailTitle = detailTitle;
        this.familyAddLl = familyAddLl;
        this.familyEmptyLayout = familyEmptyLayout;
        this.familyEmptyLl = familyEmptyLl;
        this.familyListRl = familyListRl;
        this.familyLv = familyLv;
    }

    /**
     * The implementation decides what setting the view model does. ActivityFamilyListBindingImpl
     * only stores it.
     */
    public abstract void setViewModel(@Nullable LocalListViewModel viewModel);

    @Nullable
    public LocalListViewModel getViewModel() {
        return mViewModel;
    }

    @NonNull
    public static ActivityFamilyListBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with a null parent and attachToRoot false, so the returned root is not
        // attached to any ViewGroup.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityFamilyListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
        boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ActivityFamilyListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
        boolean attachToRoot, @Nullable Object component) {
        // The parent is used by inflateInternal during inflation, and the inflated root is added
        // to it only when attachToRoot is true.
        return ViewDataBinding.<ActivityFamilyListBinding>inflateInternal(inflater, cn.sylato.home.R.layout.activity_family_list, root, attachToRoot, component);
    }

    @Deprecated
    @NonNull
    public static ActivityFamilyListBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return ViewDataBinding.<ActivityFamilyListBinding>inflateInternal(inflater, cn.sylato.home.R.layout.activity_family_list, null, false, component);
    }

    @NonNull
    public static ActivityFamilyListBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActivityFamilyListBinding bind(@NonNull View view, @Nullable Object component) {
        // Passes the activity_family_list layout id, so the library binds the given view against
        // that layout before the result is cast.
        return (ActivityFamilyListBinding)bind(component, view, cn.sylato.home.R.layout.activity_family_list);
    }
}
