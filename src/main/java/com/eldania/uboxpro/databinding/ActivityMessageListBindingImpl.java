/*
 * Binds the message-list layout: a root LinearLayout, one included title layout and seven views
 * found by id, spread over nine slots. The constructor maps the inflated tree into those slots,
 * passes them to the base class, registers the included title as an observed child and marks
 * everything dirty. The included title is the only observed field. Its changes arrive through
 * onFieldChange and set a bit in mDirtyFlags, which leads to executeBindings clearing the flags
 * and running the title's bindings. Every read and write of mDirtyFlags here happens under the
 * instance lock.
 */
package com.eldania.uboxpro.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import cn.sylato.my.R;

public class ActivityMessageListBindingImpl extends ActivityMessageListBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Nine slots: index 0 is the root, 1 is the included title binding, and 2 to 8 are the
        // views with ids listed below.
        sIncludes = new ViewDataBinding.IncludedLayouts(9);
        // The view in slot 0 includes the detail_title layout, and that layout's binding is stored
        // in slot 1.
        sIncludes.setIncludes(0, 
            new String[] {"detail_title"},
            new int[] {1},
            new int[] {R.layout.detail_title});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(cn.sylato.home.R.id.system_notifications_tab, 2);
        sViewsWithIds.put(cn.sylato.home.R.id.system_tab_unread, 3);
        sViewsWithIds.put(cn.sylato.home.R.id.system_tab_indicator, 4);
        sViewsWithIds.put(cn.sylato.home.R.id.device_activities_tab, 5);
        sViewsWithIds.put(cn.sylato.home.R.id.activities_tab_unread, 6);
        sViewsWithIds.put(cn.sylato.home.R.id.activities_tab_indicator, 7);
        sViewsWithIds.put(cn.sylato.home.R.id.message_pager, 8);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout rootLayout;

    public ActivityMessageListBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the root once and returns the filled nine-element array.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private ActivityMessageListBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observed local fields, which matches the single case in
        // onFieldChange; the casts take slots out of order to fit the base constructor's parameter
        // list.
        super(bindingComponent, root, 1
            , (android.view.View) bindings[7]
            , (android.widget.ImageView) bindings[6]
            , (DetailTitleBinding) bindings[1]
            , (android.widget.TextView) bindings[5]
            , (androidx.viewpager2.widget.ViewPager2) bindings[8]
            , (android.widget.TextView) bindings[2]
            , (android.view.View) bindings[4]
            , (android.widget.ImageView) bindings[3]
            );
        // Without this, changes inside the title binding would not reach onFieldChange here.
        setContainedBinding(this.detailTitle);
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This overwrites rather than ORs, so bit 0x4 alone marks a full rebind.
                mDirtyFlags = 0x4L;
        }
        // The child is invalidated as well, so its views are rebound together with this one.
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
        // Pending work in the included title also counts, so callers wait for both bindings.
        if (detailTitle.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        detailTitle.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only id 18 is handled. The cast throws ClassCastException if the object is not a
        // MessageListViewModel, and any other id returns false.
        if (18 == variableId) {
            setViewModel((cn.sylato.home.viewmodel.MessageListViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(@Nullable cn.sylato.home.viewmodel.MessageListViewModel ViewModel) {
        // This only stores the reference; executeBindings reads no view-model value, so no dirty
        // bit is set.
        this.mViewModel = ViewModel;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeDetailTitle((DetailTitleBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeDetailTitle(DetailTitleBinding DetailTitle, int fieldId) {
        // Field id 0 stands for a change of the whole title object; other ids are ignored and
        // return false.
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
            // The flags are cleared before the pass runs, so a change that arrives during it sets
            // new bits and causes another pass.
            mDirtyFlags = 0;
        }
        executeBindingsOn(detailTitle);
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
}
