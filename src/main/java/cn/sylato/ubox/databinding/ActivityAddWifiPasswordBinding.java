/*
 * Declares the binding type for the Wi-Fi password screen layout. It exposes the button, both
 * included title bindings and the fragment container as final fields, and holds the bindable view
 * model. The static bind and inflate methods all route through ViewDataBinding with the layout id,
 * and the overloads without a component use the default one from DataBindingUtil.
 */
package cn.sylato.ubox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentContainerView;

import cn.sylato.device.R;
import cn.sylato.device.ui.config.AddevWifiPasswordViewModel;

import com.eldania.uboxpro.databinding.AddevConfigGuideTitleViewBinding;
import com.eldania.uboxpro.databinding.DetailTitleViewBinding;

public abstract class ActivityAddWifiPasswordBinding extends ViewDataBinding {
    @NonNull
    public final Button addBtn;
    @NonNull
    public final DetailTitleViewBinding detailTitle;
    @NonNull
    public final FragmentContainerView flFragmentContainer;
    @NonNull
    public final AddevConfigGuideTitleViewBinding guideTitle;
    /**
     * Set only through the abstract setter below; subclasses store the model here.
     */
    @Bindable
    protected AddevWifiPasswordViewModel mAddWifiPasswordVM;

    /**
     * _localFieldCount tells the base class how many observable fields to track.
     */
    public ActivityAddWifiPasswordBinding(Object _bindingComponent, View _root, int _localFieldCount,
            Button addBtn, DetailTitleViewBinding detailTitle, FragmentContainerView flFragmentContainer,
            AddevConfigGuideTitleViewBinding guideTitle) {
        super(_bindingComponent, _root, _localFieldCount);
        this.addBtn = addBtn;
        this.detailTitle = detailTitle;
        this.flFragmentContainer = flFragmentContainer;
        this.guideTitle = guideTitle;
    }

    public static ActivityAddWifiPasswordBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActivityAddWifiPasswordBinding bind(@NonNull View view, @Nullable Object obj) {
        // The cast relies on the data-binding mapper returning this type for
        // addev_activity_wifi_password.
        return (ActivityAddWifiPasswordBinding) bind(obj, view, R.layout.addev_activity_wifi_password);
    }

    @NonNull
    public static ActivityAddWifiPasswordBinding inflate(@NonNull LayoutInflater layoutInflater,
            @Nullable ViewGroup viewGroup, boolean z) {
        // z is attachToParent, passed through unchanged to inflateInternal.
        return inflate(layoutInflater, viewGroup, z, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ActivityAddWifiPasswordBinding inflate(@NonNull LayoutInflater layoutInflater,
            @Nullable ViewGroup viewGroup, boolean z, @Nullable Object obj) {
        return (ActivityAddWifiPasswordBinding) ViewDataBinding.inflateInternal(layoutInflater, R.layout.addev_activity_wifi_password, viewGroup, z, obj);
    }

    @NonNull
    public static ActivityAddWifiPasswordBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ActivityAddWifiPasswordBinding inflate(@NonNull LayoutInflater layoutInflater,
            @Nullable Object obj) {
        // Inflates with no parent and no attaching, so the caller must add the root view itself.
        return (ActivityAddWifiPasswordBinding) ViewDataBinding.inflateInternal(layoutInflater, R.layout.addev_activity_wifi_password, null, false, obj);
    }

    @Nullable
    public AddevWifiPasswordViewModel getAddWifiPasswordVM() {
        return this.mAddWifiPasswordVM;
    }

    /**
     * Implemented in the Impl class, which decides how storing the model affects rebinding.
     */
    public abstract void setAddWifiPasswordVM(@Nullable AddevWifiPasswordViewModel addevWifiPasswordViewModel);
}
