/*
 * Fills the activity_my_web binding from a view tree and keeps the customer row's click command in
 * step with the help view model. The constructor maps the tree into a six-slot array, assigns the
 * typed fields and calls invalidateAll so a first pass is scheduled. Setters and change callbacks
 * only set bits in mDirtyFlags and request a rebind. executeBindings later takes and clears those
 * bits under the lock, rebinds the click command when bit 0x2 or 0x4 is set, and then runs the
 * included title binding.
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

public class ActivityMvWebBindingImpl extends ActivityMvWebBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Six slots: 0 is the root, 1 the title bar container, 2 the included title binding, and 3
        // to 5 the views found by id; mapBindings sizes its array from this count.
        sIncludes = new ViewDataBinding.IncludedLayouts(6);
        // The detail_title_view include sits inside slot 1 and its binding lands in slot 2.
        sIncludes.setIncludes(1,
            new String[] {"detail_title_view"},
            new int[] {2},
            new int[] {cn.sylato.my.R.layout.detail_title_view});
        // Each id maps to a slot index. The constructor casts the slots by these same indexes, so
        // changing one side means changing the other.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(cn.sylato.my.R.id.web_view, 3);
        sViewsWithIds.put(cn.sylato.my.R.id.customer_ll, 4);
        sViewsWithIds.put(cn.sylato.my.R.id.tv_customer_service, 5);
    }

    @NonNull
    private final android.widget.LinearLayout mboundView0;
    /**
     * Bit 0x1 means field 0 changed, 0x2 means the view model was set and 0x4 means full
     * invalidation. It starts with every bit set, so work is pending before invalidateAll runs.
     */
    private long mDirtyFlags = -1L;

    public ActivityMvWebBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private ActivityMvWebBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 matches the single field id 0 that onFieldChange handles.
        super(bindingComponent, root, 1
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.LinearLayout) bindings[1]
            , (com.eldania.uboxpro.databinding.DetailTitleViewBinding) bindings[2]
            , (android.widget.TextView) bindings[5]
            , (cn.sylato.widget.ProgressWebView) bindings[3]);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Removes the placeholder tags these views carried in the inflated layout.
        this.mboundView0.setTag(null);
        this.titleBarView.setTag(null);
        // Registers the title as a child binding of this one.
        setContainedBinding(this.titleDetail);
        // Tags the root with this binding, so the binding can be found again from the root view.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Assigns rather than ORs, since 0x4 on its own makes the next pass refresh
            // everything.
            mDirtyFlags = 0x4L;
        }
        // The included title is invalidated as well, or it would keep stale values.
        titleDetail.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending if this binding or the included title still has work.
        return titleDetail.hasPendingBindings();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Any other id returns false, telling the caller that the variable is not part of this
        // layout.
        if (BR.WebHelpVM == variableId) {
            setWebHelpVM((cn.sylato.my.help.WebHelpViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setWebHelpVM(@Nullable cn.sylato.my.help.WebHelpViewModel WebHelpVM) {
        this.mWebHelpVM = WebHelpVM;
        synchronized(this) {
            // Example: after a pass the flags are 0. Setting a view model makes them 0x2, and 0x2
            // & 0x6 is non-zero, so the next pass rebinds the click command.
            mDirtyFlags |= 0x2L;
        }
        // Lets listeners on this binding know that WebHelpVM changed.
        notifyPropertyChanged(BR.WebHelpVM);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Forwarded so that lifecycle-aware values in the title binding follow the same owner.
        titleDetail.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only field 0 with BR._all is handled. It sets 0x1, and returning true tells the base
        // class that a rebind is needed.
        if (localFieldId == 0 && fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // Reads and zeroes the flags in one locked step, so a change made during the pass sets
        // fresh bits for the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Read once into a local, so the whole pass uses one view model.
        cn.sylato.my.help.WebHelpViewModel webHelpVM = mWebHelpVM;
        // 0x6 covers a set view model and full invalidation. Example: the first pass has 0x4 & 0x6
        // = 4, so the command is bound, and it is bound as null while no view model is set.
        if ((dirtyFlags & 0x6L) != 0) {
            // The customer service row opens the after-sales chat through the view model.
            cn.sylato.mvvm.binding.viewadapter.view.ViewAdapter.onClickCommand(this.customerLl, webHelpVM != null ? webHelpVM.vscOnClickCommand : null, false);
        }
        // The included title's pending bindings run after this layout's own.
        executeBindingsOn(titleDetail);
    }
}
