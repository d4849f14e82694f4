/*
 * Binds the share-friend layout by collecting its nine bound objects once, passing them to the
 * parent constructor, and recording pending work in a dirty-flag word. Every binding step only
 * forwards to the included title binding: invalidation, the pending check, the lifecycle owner and
 * executeBindings. A change reported by the title ORs a bit into the flags. executeBindings clears
 * the flags and then runs the title's bindings. setViewModel keeps the reference, but no binding
 * step reads it.
 */
package com.eldania.uboxpro.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

public class ActivityShareFriendBindingImpl extends ActivityShareFriendBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Nine slots, matching the array size passed to mapBindings. Slot 0, the root, includes
        // detail_title_view at index 1, and that layout id comes from another module's R class.
        sIncludes = new ViewDataBinding.IncludedLayouts(9);
        sIncludes.setIncludes(0, 
            new String[] {"detail_title_view"},
            new int[] {1},
            new int[] {cn.sylato.my.R.layout.detail_title_view});
        // Maps view ids to slots 2 through 8. permission_lv, for example, takes slot 7, and its id
        // is resolved from a third module's R class.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(cn.sylato.home.R.id.share_permission_ll, 2);
        sViewsWithIds.put(cn.sylato.home.R.id.tv_friend_account_tip, 3);
        sViewsWithIds.put(cn.sylato.home.R.id.tv_friend_account_value, 4);
        sViewsWithIds.put(cn.sylato.home.R.id.share_permission_cfg_ll, 5);
        sViewsWithIds.put(cn.sylato.home.R.id.share_user_tip, 6);
        sViewsWithIds.put(cn.sylato.pay.R.id.permission_lv, 7);
        sViewsWithIds.put(cn.sylato.home.R.id.share_cancel_btn, 8);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public ActivityShareFriendBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the tree under root and returns a 9-element array indexed by the slots
        // set in the static block.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private ActivityShareFriendBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the local field count. The casts follow the parent constructor's parameter
        // order rather than slot order: slot 5 becomes sharePermissionCfgLl, slot 2
        // sharePermissionLl, and slot 4 tvFriendAccountValue.
        super(bindingComponent, root, 1
            , (DetailTitleViewBinding) bindings[1]
            , (android.widget.ListView) bindings[7]
            , (android.widget.Button) bindings[8]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.LinearLayout) bindings[2]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clears the tag left on the root LinearLayout. setRootTag then tags root with this
        // binding.
        this.mboundView0.setTag(null);
        // Registers this binding as the container of the title, so the title's rebind requests go
        // through this binding.
        setContainedBinding(this.detailTitle);
        setRootTag(root);
        // Marks a full rebind as pending and replaces the all-ones initial flag value.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, so the single bit 0x4 replaces whatever bits were set,
                // including 0x1.
                mDirtyFlags = 0x4L;
        }
        // Invalidates the included title too, so both rebind on the next pass.
        detailTitle.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero flag value means a pass is due.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Reports pending work when only the title is dirty, even though this binding's own flags
        // are 0.
        if (detailTitle.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // variableId 18 is the only id recognized. Others return false and leave state unchanged.
        // A non-null value of the wrong type fails the cast.
        if (18 == variableId) {
            setViewModel((cn.sylato.home.viewmodel.ShareConfigViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable cn.sylato.home.viewmodel.ShareConfigViewModel ViewModel) {
        // Stores the reference only, with no dirty bit and no rebind request.
        this.mViewModel = ViewModel;
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Gives the included title the same owner, so its lifecycle-aware observers follow this
        // screen.
        detailTitle.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only local field 0 is handled. Any other local field returns false and triggers nothing.
        switch (localFieldId) {
            case 0 :
                return onChangeDetailTitle((DetailTitleViewBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeDetailTitle(DetailTitleViewBinding DetailTitle, int fieldId) {
        // Only fieldId 0 from the title ORs in bit 0x1 and returns true to ask for a rebind. Any
        // other fieldId returns false.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // Flags are zeroed under the lock before the title runs, so a change that lands during
            // the pass sets a new bit for the next one.
            mDirtyFlags = 0;
        }
        // The title's bindings are the only work done. No view of this layout is set directly.
        executeBindingsOn(detailTitle);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
