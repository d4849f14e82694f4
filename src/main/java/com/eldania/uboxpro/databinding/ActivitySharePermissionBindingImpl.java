/*
 * Supplies the concrete binding for the share-permission layout. It maps the inflated tree into a
 * 13-slot array, passes the typed views up to the parent constructor and registers the included
 * title as its only observed child. Shared state is mDirtyFlags, guarded by synchronizing on this:
 * invalidateAll sets it, onChangeDetailTitle adds to it and executeBindings clears it.
 * hasPendingBindings checks these flags together with the title's own pending state, and execution
 * simply runs the title binding.
 */
package com.eldania.uboxpro.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import cn.sylato.home.databinding.ItemSharePermissionListBinding;
import cn.sylato.home.viewmodel.ShareConfigViewModel;
import cn.sylato.my.R;

public class ActivitySharePermissionBindingImpl extends ActivitySharePermissionBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // The 13 matches the slot count passed to mapBindings. Slot 0, the root, holds one
        // include, detail_title_view, and its binding is placed in slot 6.
        sIncludes = new ViewDataBinding.IncludedLayouts(13);
        sIncludes.setIncludes(0, 
            new String[] {"detail_title_view"},
            new int[] {6},
            new int[] {R.layout.detail_title_view});
        sViewsWithIds = new SparseIntArray();
        // Views found by resource id get the fixed slots 2 to 5 and 7 to 12. Slot 1 has no entry
        // here, so it is located through its tag.
        sViewsWithIds.put(cn.sylato.home.R.id.shareAdminPerBtn, 2);
        sViewsWithIds.put(cn.sylato.home.R.id.shareFamilyBtn, 3);
        sViewsWithIds.put(cn.sylato.home.R.id.shareVisitorBtn, 4);
        sViewsWithIds.put(cn.sylato.home.R.id.shareCustomBtn, 5);
        sViewsWithIds.put(R.id.friend_icon, 7);
        sViewsWithIds.put(cn.sylato.home.R.id.tv_friend_name, 8);
        sViewsWithIds.put(cn.sylato.home.R.id.tv_friend_uuid, 9);
        sViewsWithIds.put(R.id.bottom_gray_bg, 10);
        sViewsWithIds.put(cn.sylato.home.R.id.share_user_tip, 11);
        sViewsWithIds.put(cn.sylato.home.R.id.share_next_btn, 12);
    }
    @NonNull
    private final LinearLayout mboundView0;

    public ActivitySharePermissionBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private ActivitySharePermissionBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the local field count, because the title binding is the only observed field, at
        // local id 0. Slots 2 to 5 hold plain views that ItemSharePermissionListBinding.bind
        // wraps; when a view is missing, that row gets null.
        super(bindingComponent, root, 1
            , (ImageView) bindings[10]
            , (DetailTitleViewBinding) bindings[6]
            , (ImageView) bindings[7]
            , (bindings[2] != null) ? ItemSharePermissionListBinding.bind((View) bindings[2]) : null
            , (bindings[5] != null) ? ItemSharePermissionListBinding.bind((View) bindings[5]) : null
            , (bindings[3] != null) ? ItemSharePermissionListBinding.bind((View) bindings[3]) : null
            , (Button) bindings[12]
            , (LinearLayout) bindings[1]
            , (TextView) bindings[11]
            , (bindings[4] != null) ? ItemSharePermissionListBinding.bind((View) bindings[4]) : null
            , (TextView) bindings[8]
            , (TextView) bindings[9]
            );
        // Registers the title as a contained binding, so its changes reach onFieldChange and it
        // executes together with this binding.
        setContainedBinding(this.detailTitle);
        this.mboundView0 = (LinearLayout) bindings[0];
        // Clears the mapping tags from the root and slot 1. setRootTag then stores this binding on
        // the root, so later lookups from the view can find it.
        this.mboundView0.setTag(null);
        this.sharePermissionLl.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x4L;
        }
        // Invalidating the title as well means that a full invalidation redraws both bindings, not
        // only this one.
        this.detailTitle.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (this.detailTitle.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only variable id 18 is recognised. Any other id leaves the binding unchanged and returns
        // false, which tells the caller the variable was not applied.
        if (18 == variableId) {
            setViewModel((ShareConfigViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable ShareConfigViewModel ViewModel) {
        this.mViewModel = ViewModel;
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Forwarding the owner gives the included title the same lifecycle as this binding.
        detailTitle.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeDetailTitle((DetailTitleViewBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeDetailTitle(DetailTitleViewBinding DetailTitle, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    // Example: after construction the flags are 0x4. A title change with fieldId 0
                    // ORs in 0x1, which gives 0x5, and hasPendingBindings stays true until
                    // executeBindings resets the flags to 0.
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // The flags are cleared under the lock before the title executes, so a change that
            // arrives during execution sets a fresh bit and is not lost.
            mDirtyFlags = 0;
        }
        executeBindingsOn(detailTitle);
    }
    /**
     * Starts with every bit set. The field initializer runs before the constructor body, so the
     * constructor's call to invalidateAll replaces this value with 0x4.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
