/*
 * Declares the typed view holder for activity_my_web, with one final field per bound view and a
 * bindable help view model. A subclass supplies the views through the protected constructor and
 * implements setWebHelpVM. Callers get an instance from the inflate overloads or from bind. Each
 * of these goes through the default DataBindingComponent and casts the result to this type.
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
 * Views of activity_my_web (the help page): the title bar, the web page and the customer service
 * row under it.
 */
public abstract class ActivityMvWebBinding extends ViewDataBinding {
    /**
     * Row whose click handler the subclass takes from the view model's vscOnClickCommand.
     */
    @NonNull
    public final android.widget.LinearLayout customerLl;
    @NonNull
    public final android.widget.LinearLayout titleBarView;
    /**
     * Child binding of the included detail_title_view. The subclass forwards invalidation, pending
     * checks, the lifecycle owner and execution to it.
     */
    @NonNull
    public final com.eldania.uboxpro.databinding.DetailTitleViewBinding titleDetail;
    @NonNull
    public final android.widget.TextView tvCustomerService;
    @NonNull
    public final cn.sylato.widget.ProgressWebView webView;
    /**
     * Null until setWebHelpVM stores a value; getWebHelpVM returns it unchanged.
     */
    @Bindable
    protected cn.sylato.my.help.WebHelpViewModel mWebHelpVM;

    /**
     * _localFieldCount tells the base class how many observable field ids it tracks; the subclass
     * passes 1.
     */
    protected ActivityMvWebBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.LinearLayout customerLl, android.widget.LinearLayout titleBarView, com.eldania.uboxpro.databinding.DetailTitleViewBinding titleDetail, android.widget.TextView tvCustomerService, cn.sylato.widget.ProgressWebView webView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.customerLl = customerLl;
        this.titleBarView = titleBarView;
        this.titleDetail = titleDetail;
        this.tvCustomerService = tvCustomerService;
        this.webView = webView;
    }

    /**
     * The implementation stores the value, marks the binding dirty and asks for a rebind; it does
     * not bind on the spot.
     */
    public abstract void setWebHelpVM(@Nullable cn.sylato.my.help.WebHelpViewModel WebHelpVM);

    @Nullable
    public cn.sylato.my.help.WebHelpViewModel getWebHelpVM() {
        return mWebHelpVM;
    }

    /**
     * attachToRoot follows LayoutInflater: the inflated tree is added to root only when root is
     * non-null and the flag is true.
     */
    @NonNull
    public static ActivityMvWebBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<ActivityMvWebBinding>inflateInternal(inflater, cn.sylato.my.R.layout.activity_my_web, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Same as the three-argument form with no parent and no attaching.
     */
    @NonNull
    public static ActivityMvWebBinding inflate(@NonNull LayoutInflater inflater) {
        return ViewDataBinding.<ActivityMvWebBinding>inflateInternal(inflater, cn.sylato.my.R.layout.activity_my_web, null, false, DataBindingUtil.getDefaultComponent());
    }

    /**
     * The layout id passed along is fixed, so the view must be the root of an inflated
     * activity_my_web.
     */
    @NonNull
    public static ActivityMvWebBinding bind(@NonNull View view) {
        return (ActivityMvWebBinding) bind(DataBindingUtil.getDefaultComponent(), view, cn.sylato.my.R.layout.activity_my_web);
    }
}
