/*
 * Holds the four views with ids of the small service item and binds no data to them, so each
 * binding pass only clears the dirty flag. The constructor uses mapBindings to collect the root
 * and those views into a five-slot array, hands slots 1 to 4 to the parent class, tags the root
 * with this binding and marks it dirty. hasPendingBindings stays true until executeBindings resets
 * the flag to zero.
 */
package com.eldania.uboxpro.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binds the views of my_service_item_small by id.
 */
public class MyServiceItemSmallBindingImpl extends MyServiceItemSmallBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Each id maps to its slot in the array mapBindings fills; slot 0 is the root, so the ids
        // take 1 to 4 and the array needs five slots.
        sViewsWithIds.put(cn.sylato.home.R.id.iv_badge, 1);
        sViewsWithIds.put(cn.sylato.home.R.id.iv_my_list_icon, 2);
        sViewsWithIds.put(cn.sylato.home.R.id.rv_my_list_item_small, 3);
        sViewsWithIds.put(cn.sylato.home.R.id.tv_my_list_name_small, 4);
    }

    private long mDirtyFlags = -1L;

    public MyServiceItemSmallBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private MyServiceItemSmallBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[1]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.RelativeLayout) bindings[3]
            , (android.widget.TextView) bindings[4]
            );
        ((View) bindings[0]).setTag(null);
        // Stores this binding in the root's tag, so DataBindingUtil.getBinding on the root finds
        // it.
        setRootTag(root);
        // Sets the flag to 1 over the -1 it started with, so a pass is pending until
        // executeBindings runs.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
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
        // The layout declares no variables, so every id is refused and nothing is stored.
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
