/*
 * Concrete binding for activity_my_coupon. It has no variables or expressions of its own, so its
 * work is limited to two things: wiring the three views found by mapBindings into the parent's
 * fields, and forwarding invalidation, pending checks, the lifecycle owner and execution to the
 * included title bar binding. Dirty state sits in mDirtyFlags under the object's lock.
 * invalidateAll or a field change sets bits, requestRebind schedules a pass, and executeBindings
 * clears the bits and runs the title bar's pass.
 */
package cn.eldania.uboxpro.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import cn.sylato.my.BR;

public class ActivityMyCouponBindingImpl extends ActivityMyCouponBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // There are four binding slots: 0 is the root LinearLayout, 1 the included title bar, 2
        // the RecyclerView and 3 the empty view. The include entry on root slot 0 places
        // detail_title_view's binding in slot 1.
        sIncludes = new ViewDataBinding.IncludedLayouts(4);
        sIncludes.setIncludes(0,
            new String[] {"detail_title_view"},
            new int[] {1},
            new int[] {cn.sylato.my.R.layout.detail_title_view});
        // Views found by id rather than by tag, each mapped to its slot index.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(cn.sylato.my.R.id.recycler_view, 2);
        sViewsWithIds.put(cn.sylato.my.R.id.empty_view, 3);
    }

    @NonNull
    private final android.widget.LinearLayout mboundView0;
    /**
     * Starts with all bits set; the constructor's invalidateAll replaces this with 0x2 straight
     * away.
     */
    private long mDirtyFlags = -1L;

    public ActivityMyCouponBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private ActivityMyCouponBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (com.eldania.uboxpro.databinding.DetailTitleViewBinding) bindings[1]
            , (androidx.recyclerview.widget.RecyclerView) bindings[2]
            , (android.widget.LinearLayout) bindings[3]);
        // Clearing the tag removes the marker that mapBindings read from the root view.
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Registers the title bar binding as a child of this one, so its rebinds are driven from
        // here.
        setContainedBinding(this.titleBar);
        setRootTag(root);
        // Marks everything dirty so that the first scheduled pass runs.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // 0x2 is the bit above the single local field's 0x1. The assignment overwrites rather
            // than ORs, so any pending 0x1 is folded into it.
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
        // Pending work in the included binding also counts, even when this binding's own flags are
        // 0.
        if (titleBar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // The layout declares no variables, so every id is rejected with false.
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
                // Only a whole-object change (BR._all) on local field 0 sets the dirty bit. Any
                // other field id returns false, so no rebind is requested.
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
            dirtyFlags = mDirtyFlags;
            // The flags are cleared under the lock before the work starts, so a change that
            // arrives during the pass sets fresh bits for the next pass.
            mDirtyFlags = 0;
        }
        // The only work in the pass: run the included title bar's pending bindings.
        executeBindingsOn(titleBar);
    }
}
