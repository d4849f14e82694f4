/*
 * Maps the activity_my_devicesorting tree into five slots, assigns the typed fields and forwards
 * each binding step to the included title. The layout has no variables and no observed fields, so
 * setVariable and onFieldChange turn down every id. Each pass only clears the flags and runs the
 * title binding. The single bit 0x1 lets invalidateAll mark work as pending.
 */
package com.eldania.uboxpro.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

/**
 * Binds the views of activity_my_devicesorting by id and its included layouts.
 */
public class ActivityMyDevicesortingBindingImpl extends ActivityMyDevicesortingBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Five slots: 0 is the root, 1 the next button, 2 the included title binding, 3 the empty
        // view and 4 the list.
        sIncludes = new ViewDataBinding.IncludedLayouts(5);
        // The include belongs to the root, slot 0, and its binding is stored in slot 2.
        sIncludes.setIncludes(0,
            new String[] {"detail_title_view"},
            new int[] {2},
            new int[] {cn.sylato.home.R.layout.detail_title_view});
        // The slot numbers here must match the indexes the constructor casts.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(cn.sylato.home.R.id.btn_next, 1);
        sViewsWithIds.put(cn.sylato.home.R.id.main_sort_empty_view, 3);
        sViewsWithIds.put(cn.sylato.home.R.id.rv, 4);
    }

    /**
     * Starts with every bit set, so a binding is pending from construction.
     */
    private long mDirtyFlags = -1L;

    public ActivityMyDevicesortingBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private ActivityMyDevicesortingBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the local field count handed to the base class.
        super(bindingComponent, root, 1
            , (android.widget.Button) bindings[1]
            , (DetailTitleViewBinding) bindings[2]
            , (android.widget.LinearLayout) bindings[3]
            , (androidx.recyclerview.widget.RecyclerView) bindings[4]
            );
        ((View) bindings[0]).setTag(null);
        // Registers the title as a child binding of this one.
        setContainedBinding(this.detailTitle);
        // Tags the root so this binding can be found again from the root view.
        setRootTag(root);
        // Schedules the first pass, which runs the title binding.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x1L;
        }
        // The included title is invalidated too, so its own values are refreshed.
        detailTitle.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending if either this binding or the title has work.
        if (detailTitle.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // The layout declares no variables, so every id is refused and the value is ignored.
        return false;
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Forwarded so the title binding follows the same lifecycle owner.
        detailTitle.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observed fields, so no change ever marks this binding dirty.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Zeroed without being read, since the pass does the same work whichever bit was set.
            mDirtyFlags = 0;
        }
        executeBindingsOn(detailTitle);
    }
}
