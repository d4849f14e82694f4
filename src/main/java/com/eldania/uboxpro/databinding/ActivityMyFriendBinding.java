/*
 * Declares the typed view holder for activity_my_friend: the included title binding, an
 * ExpandableListView and a bindable friend view model. A subclass supplies the views through the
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
 * Views of activity_my_friend: the title bar and the friend list (friends as groups, their shared devices as children).
 */
public abstract class ActivityMyFriendBinding extends ViewDataBinding {
    /**
     * Binding of the included detail_title_view, which the subclass maps into its own slot.
     */
    @NonNull
    public final com.eldania.uboxpro.databinding.DetailTitleViewBinding titleBar;
    /**
     * An ExpandableListView, so rows are grouped.
     */
    @NonNull
    public final android.widget.ExpandableListView friendLv;
    /**
     * Null until setViewModel stores a value; getViewModel returns it unchanged.
     */
    @Bindable
    protected cn.sylato.my.friend.MyFriendViewModel mViewModel;

    /**
     * The subclass passes 1 as _localFieldCount, along with the views cast from its slot array.
     */
    protected ActivityMyFriendBinding(Object _bindingComponent, View _root, int _localFieldCount, com.eldania.uboxpro.databinding.DetailTitleViewBinding titleBar, android.widget.ExpandableListView friendLv) {
        super(_bindingComponent, _root, _localFieldCount);
        this.titleBar = titleBar;
        this.friendLv = friendLv;
    }

    /**
     * Implementations should store the value in mViewModel, because getViewModel reads that field.
     */
    public abstract void setViewModel(@Nullable cn.sylato.my.friend.MyFriendViewModel viewModel);

    @Nullable
    public cn.sylato.my.friend.MyFriendViewModel getViewModel() {
        return mViewModel;
    }

    /**
     * The tree is attached only when root is non-null and attachToRoot is true.
     */
    @NonNull
    public static ActivityMyFriendBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<ActivityMyFriendBinding>inflateInternal(inflater, cn.sylato.my.R.layout.activity_my_friend, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Inflates with no parent and without attaching.
     */
    @NonNull
    public static ActivityMyFriendBinding inflate(@NonNull LayoutInflater inflater) {
        return ViewDataBinding.<ActivityMyFriendBinding>inflateInternal(inflater, cn.sylato.my.R.layout.activity_my_friend, null, false, DataBindingUtil.getDefaultComponent());
    }

    /**
     * The layout id passed along is fixed, so the view must be the root of an inflated
     * activity_my_friend.
     */
    @NonNull
    public static ActivityMyFriendBinding bind(@NonNull View view) {
        return (ActivityMyFriendBinding) bind(DataBindingUtil.getDefaultComponent(), view, cn.sylato.my.R.layout.activity_my_friend);
    }
}
