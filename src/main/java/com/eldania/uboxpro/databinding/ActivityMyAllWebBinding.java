/*
 * Declares the typed view holder for activity_my_all_web. It holds a RelativeLayout, the title bar
 * container with its included title binding, the web view and a bindable help view model. The
 * abstract setWebHelpVM leaves storing the view model and scheduling a rebind to a subclass.
 * Instances come from the inflate overloads or from bind, each of which goes through the default
 * DataBindingComponent and casts the result to this type.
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
 * Views of activity_my_all_web: the title bar and the web page below it.
 */
public abstract class ActivityMyAllWebBinding extends ViewDataBinding {
    @NonNull
    public final android.widget.RelativeLayout aboutLayout;
    @NonNull
    public final android.widget.LinearLayout titleBarView;
    /**
     * Child binding of the detail_title_view include that sits inside titleBarView.
     */
    @NonNull
    public final com.eldania.uboxpro.databinding.DetailTitleViewBinding titleDetail;
    @NonNull
    public final cn.sylato.widget.ProgressWebView webView;
    /**
     * Same help view model type as in the activity_my_web binding; null until set through
     * setWebHelpVM.
     */
    @Bindable
    protected cn.sylato.my.help.WebHelpViewModel mWebHelpVM;

    /**
     * The subclass passes the views already cast to these exact types, in this parameter order.
     */
    protected ActivityMyAllWebBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.RelativeLayout aboutLayout, android.widget.LinearLayout titleBarView, com.eldania.uboxpro.databinding.DetailTitleViewBinding titleDetail, cn.sylato.widget.ProgressWebView webView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.aboutLayout = aboutLayout;
        this.titleBarView = titleBarView;
        this.titleDetail = titleDetail;
        this.webView = webView;
    }

    /**
     * Implementations are expected to store the value in mWebHelpVM, because getWebHelpVM reads
     * that field.
     */
    public abstract void setWebHelpVM(@Nullable cn.sylato.my.help.WebHelpViewModel WebHelpVM);

    @Nullable
    public cn.sylato.my.help.WebHelpViewModel getWebHelpVM() {
        return mWebHelpVM;
    }

    /**
     * The tree is attached to root only when root is non-null and attachToRoot is true.
     */
    @NonNull
    public static ActivityMyAllWebBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<ActivityMyAllWebBinding>inflateInternal(inflater, cn.sylato.my.R.layout.activity_my_all_web, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Inflates with no parent and without attaching.
     */
    @NonNull
    public static ActivityMyAllWebBinding inflate(@NonNull LayoutInflater inflater) {
        return ViewDataBinding.<ActivityMyAllWebBinding>inflateInternal(inflater, cn.sylato.my.R.layout.activity_my_all_web, null, false, DataBindingUtil.getDefaultComponent());
    }

    /**
     * The layout id passed along is fixed, so the view must be the root of an inflated
     * activity_my_all_web.
     */
    @NonNull
    public static ActivityMyAllWebBinding bind(@NonNull View view) {
        return (ActivityMyAllWebBinding) bind(DataBindingUtil.getDefaultComponent(), view, cn.sylato.my.R.layout.activity_my_all_web);
    }
}
