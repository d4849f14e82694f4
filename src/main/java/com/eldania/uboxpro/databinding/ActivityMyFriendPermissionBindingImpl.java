/*
 * Maps the activity_my_friend_permission tree into three slots, assigns the typed fields and keeps
 * pending work in mDirtyFlags. setViewModel, invalidateAll and the field callback each set bits
 * under the binding's lock and request a rebind. executeBindings takes and clears those bits, then
 * runs the included title binding. The lifecycle owner and pending checks are also forwarded to
 * that child.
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

public class ActivityMyFriendPermissionBindingImpl extends ActivityMyFriendPermissionBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Three slots: 0 is the root LinearLayout, 1 the included title binding and 2 the
        // permission list.
        sIncludes = new ViewDataBinding.IncludedLayouts(3);
        // The include belongs to the root, slot 0, and its binding is stored in slot 1.
        sIncludes.setIncludes(0,
            new String[] {"detail_title_view"},
            new int[] {1},
            new int[] {cn.sylato.my.R.layout.detail_title_view});
        // The constructor casts slot 2 to ListView, so this entry and that cast must agree.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(cn.sylato.my.R.id.permission_lv, 2);
    }

    @NonNull
    private final android.widget.LinearLayout mboundView0;
    /**
     * Bit 0x1 means field 0 changed, 0x2 means the view model was set and 0x4 means full
     * invalidation. It starts with every bit set.
     */
    private long mDirtyFlags = -1L;

    public ActivityMyFriendPermissionBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    private ActivityMyFriendPermissionBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 matches field id 0, the only case that onFieldChange accepts.
        super(bindingComponent, root, 1
            , (com.eldania.uboxpro.databinding.DetailTitleViewBinding) bindings[1]
            , (android.widget.ListView) bindings[2]);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Removes the placeholder tag the root carried in the inflated layout.
        this.mboundView0.setTag(null);
        // Registers the title as a child binding, then tags the root so the binding can be found
        // again from it.
        setContainedBinding(this.detailTitle);
        setRootTag(root);
        // Schedules the first pass with bit 0x4.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Assigns rather than ORs, since a full invalidation covers any partial flags.
            mDirtyFlags = 0x4L;
        }
        // The title is invalidated along with this binding, so it refreshes too.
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
        // Pending if either this binding or the included title has work.
        if (detailTitle.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Any other id returns false, telling the caller that the variable is not part of this
        // layout.
        if (BR.viewModel == variableId) {
            setViewModel((cn.sylato.my.friend.MyFriendPermissionViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(@Nullable cn.sylato.my.friend.MyFriendPermissionViewModel viewModel) {
        this.mViewModel = viewModel;
        synchronized(this) {
            // Example: flags of 0 become 0x2, so hasPendingBindings stays true until the next pass
            // clears them.
            mDirtyFlags |= 0x2L;
        }
        // Lets listeners on this binding know that viewModel changed.
        notifyPropertyChanged(BR.viewModel);
        // Asks for a pass later instead of binding now.
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Forwarded so the title binding follows the same lifecycle owner.
        detailTitle.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                // Only a whole-object change (BR._all) on field 0 sets bit 0x1 and returns true.
                // Any other field id is refused.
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
        // Takes and zeroes the flags under the lock, so a change made during the pass is kept for
        // the next one.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // No view here reads the flags, so the pass only runs the title binding.
        executeBindingsOn(detailTitle);
    }
}
