/*
 * Abstract binding for the face-add layout. It holds the three views found in that layout plus a
 * slot for a MyAccountViewModel, while a subclass supplies setViewModel and the binding work. The
 * static inflate and bind methods go through ViewDataBinding with the default binding component,
 * and they take the layout id from the cn.sylato.my package's R class.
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
 * Views of activity_face_add: the upload button, the photo to tap and the title bar; the Impl fills them.
 */
public abstract class ActivityFaceAddBinding extends ViewDataBinding {
    @NonNull
    public final android.widget.Button addFaceBtn;
    @NonNull
    public final android.widget.ImageView addPhoneBtn;
    /**
     * detailTitle is the binding of an included title layout, not a plain view, so its own views
     * are reached through it.
     */
    @NonNull
    public final com.eldania.uboxpro.databinding.DetailTitleViewBinding detailTitle;
    /**
     * getViewModel returns null until a view model has been stored in this field.
     */
    @Bindable
    protected cn.sylato.my.account.MyAccountViewModel mViewModel;

    protected ActivityFaceAddBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.Button addFaceBtn, android.widget.ImageView addPhoneBtn, com.eldania.uboxpro.databinding.DetailTitleViewBinding detailTitle) {
        super(_bindingComponent, _root, _localFieldCount);
        this.addFaceBtn = addFaceBtn;
        this.addPhoneBtn = addPhoneBtn;
        this.detailTitle = detailTitle;
    }

    public abstract void setViewModel(@Nullable cn.sylato.my.account.MyAccountViewModel viewModel);

    @Nullable
    public cn.sylato.my.account.MyAccountViewModel getViewModel() {
        return mViewModel;
    }

    @NonNull
    public static ActivityFaceAddBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // With attachToRoot true, the inflated layout is added to root. With a null root, the
        // layout's own layout parameters are not applied.
        return ViewDataBinding.<ActivityFaceAddBinding>inflateInternal(inflater, cn.sylato.my.R.layout.activity_face_add, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityFaceAddBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and does not attach the result, so the caller must add
        // binding.getRoot() to a parent itself.
        return ViewDataBinding.<ActivityFaceAddBinding>inflateInternal(inflater, cn.sylato.my.R.layout.activity_face_add, null, false, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityFaceAddBinding bind(@NonNull View view) {
        // The result is cast to this type, so the view must have been inflated from
        // activity_face_add.
        return (ActivityFaceAddBinding) bind(DataBindingUtil.getDefaultComponent(), view, cn.sylato.my.R.layout.activity_face_add);
    }
}
