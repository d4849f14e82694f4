/*
 * Declares the typed view holder for activity_my_friend_permission: the included title binding, a
 * ListView and a bindable permission view model. A subclass supplies the views through the
 * protected constructor and implements setViewModel. The inflate overloads and bind all go through
 * the default DataBindingComponent and cast the result to this type.
 */
package com.eldania.uboxpro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

/**
 * Views of activity_my_friend_permission: the title bar and the list of permissions a friend can be given on a shared device.
 */
public abstract class ActivityMyFriendPermissionBinding extends ViewDataBinding {
    /**
     * Binding of the included detail_title_view, stored in its own slot by the subclass.
     */
    @NonNull
    public final com.eldania.uboxpro.databinding.DetailTitleViewBinding detailTitle;
    /**
     * Plain ListView whose rows come from an adapter set outside this binding; no expression here
     * fills it.
     */
    @NonNull
    public final android.widget.ListView permissionLv;
    /**
     * Null until setViewModel stores a value; getViewModel returns it unchanged.
     */
    @Bindable
    protected cn.sylato.my.friend.MyFriendPermissionViewModel mViewModel;

    /**
     * The subclass passes 1 as _localFieldCount, along with the title binding and list cast from
     * its slot array.
     */
    protected ActivityMyFriendPermissionBinding(Object _bindingComponent, View _root, int _localFieldCount, com.eldania.uboxpro.databinding.DetailTitleViewBinding detailTitle, android.widget.ListView permissionLv) {
        super(_bindingComponent, _root, _localFieldCount);
        this.detailTitle = detailTitle;
        this.permissionLv = permissionLv;
    }

    /**
     * Implementations should store the value in mViewModel, because getViewModel reads that field.
     */
    public abstract void setViewModel(@Nullable cn.sylato.my.friend.MyFriendPermissionViewModel viewModel);

    @Nullable
    public cn.sylato.my.friend.MyFriendPermissionViewModel getViewModel() {
        return mViewModel;
    }

    /**
     * The tree is attached only when root is non-null and attachToRoot is true.
     */
    @NonNull
    public static ActivityMyFriendPermissionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<ActivityMyFriendPermissionBinding>inflateInternal(inflater, cn.sylato.my.R.layout.activity_my_friend_permission, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Inflates with no parent and without attaching.
     */
    @NonNull
    public static ActivityMyFriendPermissionBinding inflate(@NonNull LayoutInflater inflater) {
        return ViewDataBinding.<ActivityMyFriendPermissionBinding>inflateInternal(inflater, cn.sylato.my.R.layout.activity_my_friend_permission, null, false, DataBindingUtil.getDefaultComponent());
    }

    /**
     * The layout id passed along is fixed, so the view must be the root of an inflated
     * activity_my_friend_permission.
     */
    @NonNull
    public static ActivityMyFriendPermissionBinding bind(@NonNull View view) {
        return (ActivityMyFriendPermissionBinding) bind(DataBindingUtil.getDefaultComponent(), view, cn.sylato.my.R.layout.activity_my_friend_permission);
    }
}
