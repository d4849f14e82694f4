/*
 * Abstract binding for the activity_message_list layout: it exposes two tabs with indicator and
 * unread views, a ViewPager2, an included DetailTitleBinding and a MessageListViewModel. The
 * static inflate and bind overloads pass the layout id from cn.sylato.home.R to the data binding
 * library, and the overloads without a component use the default component. A concrete subclass
 * passes the views to the constructor and implements setViewModel.
 */
package com.eldania.uboxpro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import cn.sylato.home.viewmodel.MessageListViewModel;

/**
 * Every view reference is final and is assigned once in the constructor. The two tab texts each
 * have a matching indicator view and unread ImageView.
 */
public abstract class ActivityMessageListBinding extends ViewDataBinding {
    @NonNull
    public final View activitiesTabIndicator;
    @NonNull
    public final ImageView activitiesTabUnread;
    /**
     * The type is DetailTitleBinding, not the DetailTitleViewBinding used by the family screens,
     * so the header is bound through that binding's own fields.
     */
    @NonNull
    public final DetailTitleBinding detailTitle;
    @NonNull
    public final TextView deviceActivitiesTab;
    @NonNull
    public final ViewPager2 messagePager;
    @NonNull
    public final TextView systemNotificationsTab;
    @NonNull
    public final View systemTabIndicator;
    @NonNull
    public final ImageView systemTabUnread;
    /**
     * Holds whatever the subclass's setViewModel stores and is returned unchanged by getViewModel,
     * so it is null until a view model is set.
     */
    @Bindable
    protected MessageListViewModel mViewModel;

    public ActivityMessageListBinding(Object _bindingComponent, View _root, int _localFieldCount,
        View activitiesTabIndicator, ImageView activitiesTabUnread, DetailTitleBinding detailTitle,
        TextView deviceActivitiesTab, ViewPager2 messagePager, TextView systemNotificationsTab,
        View systemTabIndicator, ImageView systemTabUnread) {
        // _localFieldCount is the number of observable local fields that the subclass tracks, and
        // it is passed straight to ViewDataBinding.
        super(_bindingComponent, _root, _localFieldCount);
        this.activitiesTabIndicator = activitiesTabIndicator;
        this.activitiesTabUnread = activitiesTabUnread;
        this.detailTitle = detailTitle;
        this.deviceActivitiesTab = deviceActivitiesTab;
        this.messagePager = messagePager;
        this.systemNotificationsTab = systemNotificationsTab;
        this.systemTabIndicator = systemTabIndicator;
        this.systemTabUnread = systemTabUnread;
    }

    /**
     * What setting the view model triggers is decided by the implementation. This class declares
     * only the setter.
     */
    public abstract void setViewModel(@Nullable MessageListViewModel viewModel);

    @Nullable
    public MessageListViewModel getViewModel() {
        return mViewModel;
    }

    @NonNull
    public static ActivityMessageListBinding inflate(@NonNull LayoutInflater inflater) {
        // Chains to the component overload, which inflates with a null parent and attachToRoot
        // false.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityMessageListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
        boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ActivityMessageListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
        boolean attachToRoot, @Nullable Object component) {
        // inflateInternal uses the parent during inflation and attaches the inflated root to it
        // only when attachToRoot is true.
        return ViewDataBinding.<ActivityMessageListBinding>inflateInternal(inflater, cn.sylato.home.R.layout.activity_message_list, root, attachToRoot, component);
    }

    @Deprecated
    @NonNull
    public static ActivityMessageListBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return ViewDataBinding.<ActivityMessageListBinding>inflateInternal(inflater, cn.sylato.home.R.layout.activity_message_list, null, false, component);
    }

    @NonNull
    public static ActivityMessageListBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActivityMessageListBinding bind(@NonNull View view, @Nullable Object component) {
        // Binds the given view against activity_message_list and casts the result to this type.
        return (ActivityMessageListBinding)bind(component, view, cn.sylato.home.R.layout.activity_message_list);
    }
}
