/*
 * Fills the permission-page binding: mapBindings produces fourteen slots, with the root layout at
 * 0, the included title binding at 1 and the six row-and-text pairs at 2 to 13, cast in that order
 * into the base. The title binding is contained and follows this binding through invalidation,
 * pending checks, lifecycle owner and execution. The flag word uses two bits: 0x1 for a change
 * reported on local field 0 and 0x2 for a full invalidation. executeBindings copies and clears
 * both bits, then runs only the title.
 */
package com.eldania.uboxpro.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import cn.sylato.my.BR;

/**
 * Concrete permission-page binding that also keeps the root LinearLayout in its own field. It
 * declares no variables, so setVariable rejects every id.
 */
public class AuthorityBindingImpl extends AuthorityBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(14);
        sIncludes.setIncludes(0,
            new String[] {"detail_title_view"},
            new int[] {1},
            new int[] {cn.sylato.my.R.layout.detail_title_view});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(cn.sylato.my.R.id.ll_loc, 2);
        sViewsWithIds.put(cn.sylato.my.R.id.tv_loc, 3);
        sViewsWithIds.put(cn.sylato.my.R.id.ll_mic, 4);
        sViewsWithIds.put(cn.sylato.my.R.id.tv_mic, 5);
        sViewsWithIds.put(cn.sylato.my.R.id.ll_notification, 6);
        sViewsWithIds.put(cn.sylato.my.R.id.tv_notification, 7);
        sViewsWithIds.put(cn.sylato.my.R.id.ll_shoot, 8);
        sViewsWithIds.put(cn.sylato.my.R.id.tv_shoot, 9);
        sViewsWithIds.put(cn.sylato.my.R.id.ll_storage, 10);
        sViewsWithIds.put(cn.sylato.my.R.id.tv_storage, 11);
        sViewsWithIds.put(cn.sylato.my.R.id.ll_ble, 12);
        sViewsWithIds.put(cn.sylato.my.R.id.tv_ble, 13);
    }

    /**
     * Root view taken from slot 0. Its layout tag is cleared in the constructor once mapping has
     * used it.
     */
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    private long mDirtyFlags = -1L;

    public AuthorityBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }

    private AuthorityBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (com.eldania.uboxpro.databinding.DetailTitleViewBinding) bindings[1]
            , (android.widget.LinearLayout) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.TextView) bindings[7]
            , (android.widget.LinearLayout) bindings[8]
            , (android.widget.TextView) bindings[9]
            , (android.widget.LinearLayout) bindings[10]
            , (android.widget.TextView) bindings[11]
            , (android.widget.LinearLayout) bindings[12]
            , (android.widget.TextView) bindings[13]);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setContainedBinding(this.titleBar);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // 0x2 marks a full invalidation, leaving bit 0x1 for onFieldChange on field 0, so the
            // two causes stay distinguishable.
            mDirtyFlags = 0x2L;
        }
        titleBar.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (titleBar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        titleBar.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                // Only a whole-object change (BR._all) on field 0 sets 0x1 and returns true, which
                // makes the base request a rebind. Any other field id or local field returns false
                // and schedules nothing.
                if (fieldId == BR._all) {
                    synchronized(this) {
                        mDirtyFlags |= 0x1L;
                    }
                    return true;
                }
                return false;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            // The flags are read and cleared under the same lock as invalidateAll, so a flag set
            // after this point survives to the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The only binding work done: the title's pending bindings run after this binding's flags
        // are reset.
        executeBindingsOn(titleBar);
    }
}
