/*
 * Binds a screen whose root RelativeLayout holds a LinearLayout title bar with an included
 * detail_title_view binding, plus a progress web view. The static tables tell mapBindings that
 * slot 2 is an include inside slot 1 and that slot 3 is found by the web_view id. The constructor
 * then casts the four slots into the base fields. This class updates no views of its own, so
 * executeBindings only clears the dirty flags and forwards to the nested title binding.
 */
package com.eldania.uboxpro.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.sylato.UBell.R;
import cn.sylato.my.BR;

public  class ActivityMyAllWebBindingImpl extends ActivityMyAllWebBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Four slots: 0 is the root, 1 the title bar, 2 the included title binding and 3 the web
        // view.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(4);
        sIncludes.setIncludes(1, 
            new String[] {"detail_title_view"},
            new int[] {2},
            new int[] {R.layout.detail_title_view});
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(cn.sylato.my.R.id.web_view, 3);
    }
    /**
     * Starts with every bit set; the constructor's invalidateAll replaces it with 0x4, and
     * onChangeTitleDetail adds 0x1.
     */
    private long mDirtyFlags = -1L;

    public ActivityMyAllWebBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ActivityMyAllWebBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One local observable slot, which onFieldChange maps to titleDetail as id 0.
        super(bindingComponent, root, 1
            , (android.widget.RelativeLayout) bindings[0]
            , (android.widget.LinearLayout) bindings[1]
            , (DetailTitleViewBinding) bindings[2]
            , (cn.sylato.widget.ProgressWebView) bindings[3]
            );
        this.aboutLayout.setTag(null);
        this.titleBarView.setTag(null);
        // Links the included title binding to this one so its rebinds run through this parent.
        setContainedBinding(this.titleDetail);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x4L;
        }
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
        // Pending work in the included title bar counts as pending here, so anyone waiting on this
        // binding also waits for the child.
        if (titleDetail.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.WebHelpVM == variableId) {
            setWebHelpVM((cn.sylato.my.help.WebHelpViewModel) variable);
        }
        else {
            // An unknown id returns false so the caller can tell the variable does not belong to
            // this layout.
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setWebHelpVM(@Nullable cn.sylato.my.help.WebHelpViewModel WebHelpVM) {
        this.mWebHelpVM = WebHelpVM;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Passes the owner on so the included title bar observes with the same lifecycle.
        titleDetail.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeTitleDetail((DetailTitleViewBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeTitleDetail(DetailTitleViewBinding TitleDetail, int fieldId) {
        // Only a whole-object change of the title binding sets bit 0x1; narrower field ids return
        // false and leave the flags alone.
        if (fieldId == BR._all) {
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
            // Clearing under the lock means a change that arrives during the pass sets a fresh bit
            // for a later pass.
            mDirtyFlags = 0;
        }
        executeBindingsOn(titleDetail);
    }
}
