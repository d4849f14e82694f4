/*
 * Turns an inflated detail_title_view tree into a typed binding by walking it once, filling a slot
 * array by view id, and casting the slots into the parent constructor. The root is then tagged
 * with this binding and a rebind is requested. The binding has no variables, so setVariable always
 * refuses, and executeBindings only clears the dirty flag.
 */
package com.eldania.uboxpro.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binds the views of detail_title_view by id.
 */
public class DetailTitleViewBindingImpl extends DetailTitleViewBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // These ids come from the same R class the parent uses to inflate, so the lookup and the
        // layout agree.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(cn.sylato.my.R.id.back, 1);
        sViewsWithIds.put(cn.sylato.my.R.id.bottom_gray_bg, 2);
        sViewsWithIds.put(cn.sylato.my.R.id.iv_apmode, 3);
        sViewsWithIds.put(cn.sylato.my.R.id.left_ll, 4);
        sViewsWithIds.put(cn.sylato.my.R.id.right_tv, 5);
        sViewsWithIds.put(cn.sylato.my.R.id.title, 6);
    }

    /**
     * Starts with all bits set; the constructor's invalidateAll then leaves only 0x1.
     */
    private long mDirtyFlags = -1L;

    public DetailTitleViewBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Seven slots: the highest id index is 6, plus one.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    private DetailTitleViewBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // bindings[2] is cast only to View, so that slot accepts any view class.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[1]
            , (View) bindings[2]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[6]
            );
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Both invalidateAll and executeBindings touch the flag under this monitor, so a reset
        // cannot interleave with a set.
        synchronized(this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Returning false tells the caller the variable id was not recognised.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
