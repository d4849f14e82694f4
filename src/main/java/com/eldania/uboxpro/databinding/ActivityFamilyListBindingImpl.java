/*
 * Builds the family list screen's binding by mapping its views into an 8-slot array and passing
 * them in order to the ActivityFamilyListBinding constructor. The constructor then calls
 * invalidateAll, which sets a dirty bit, invalidates the included title binding and schedules a
 * rebind. mDirtyFlags is guarded by this object's lock: title changes and invalidation set bits,
 * and executeBindings clears them before running the title binding's pending work.
 */
package com.eldania.uboxpro.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;

public class ActivityFamilyListBindingImpl extends ActivityFamilyListBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Slot 0 is the root LinearLayout, and its include tagged detail_title_view fills slot 1.
        // The size 8 must match the count passed to mapBindings.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(8);
        sIncludes.setIncludes(0, 
            new String[] {"detail_title_view"},
            new int[] {1},
            new int[] {cn.sylato.my.R.layout.detail_title_view});
        // Slots 2 to 7 receive the views with these ids. Each slot must match the cast that reads
        // it in the constructor below.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(cn.sylato.home.R.id.family_empty_ll, 2);
        sViewsWithIds.put(cn.sylato.home.R.id.family_empty_layout, 3);
        sViewsWithIds.put(cn.sylato.home.R.id.family_list_rl, 4);
        // This id comes from cn.sylato.my.R while the rest come from cn.sylato.home.R. Index 5 is cast
        // to ListView.
        sViewsWithIds.put(cn.sylato.my.R.id.family_lv, 5);
        sViewsWithIds.put(cn.sylato.home.R.id.family_add_ll, 6);
        sViewsWithIds.put(cn.sylato.home.R.id.add_tv, 7);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public ActivityFamilyListBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private ActivityFamilyListBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Casts are matched to the superclass parameters by position. The single local field, id
        // 0, is the included title binding.
        super(bindingComponent, root, 1
            , (android.widget.TextView) bindings[7]
            , (DetailTitleViewBinding) bindings[1]
            , (android.widget.RelativeLayout) bindings[6]
            , (android.widget.LinearLayout) bindings[3]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[2]
            , (android.widget.RelativeLayout) bindings[4]
            , (android.widget.ListView) bindings[5]
            );
        // Links the included title binding to this one, so that its rebind requests are routed
        // through this binding.
        setContainedBinding(this.detailTitle);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites the all-ones initial value instead of ORing into it.
                mDirtyFlags = 0x4L;
        }
        detailTitle.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // The lock is dropped before detailTitle is queried, so the two locks are never held
            // together.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (detailTitle.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Returns false for any id other than 18, so a caller can tell that the variable was not
        // taken. A wrong type throws ClassCastException.
        if (18 == variableId) {
            setViewModel((cn.sylato.home.viewmodel.LocalListViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable cn.sylato.home.viewmodel.LocalListViewModel ViewModel) {
        // Stores the view model without setting a dirty bit, since executeBindings reads nothing
        // from it.
        this.mViewModel = ViewModel;
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Forwarded so that the included title binding observes the same lifecycle owner as this
        // binding.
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
                    // Bit 0x1 records a change in the title binding and is cleared by the next
                    // executeBindings.
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
        // Runs after the flags are cleared, so a change that arrives during this call leaves the
        // binding pending again.
        executeBindingsOn(detailTitle);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
