/*
 * Fills the fields of a fragment_message_list_page binding from one walk over its view tree. Ids
 * map to slots 1 to 9, and those slots are cast into the parent constructor. Afterwards the root
 * carries this binding as its tag, and one dirty bit marks a pending rebind. No variables or
 * observed fields exist, so the rebind only clears that bit.
 */
package com.eldania.uboxpro.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binds the views of fragment_message_list_page by id.
 */
public class FragmentMessageListPageBindingImpl extends FragmentMessageListPageBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slot numbers follow the constructor parameter order, which is alphabetical by id.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(cn.sylato.home.R.id.empty_message_ll, 1);
        sViewsWithIds.put(cn.sylato.home.R.id.ic_event_down, 2);
        sViewsWithIds.put(cn.sylato.home.R.id.iv_date_next, 3);
        sViewsWithIds.put(cn.sylato.home.R.id.iv_date_prev, 4);
        sViewsWithIds.put(cn.sylato.home.R.id.message_list_rv, 5);
        sViewsWithIds.put(cn.sylato.home.R.id.select_left_ll, 6);
        sViewsWithIds.put(cn.sylato.home.R.id.select_left_tv, 7);
        sViewsWithIds.put(cn.sylato.home.R.id.tv_date, 8);
        sViewsWithIds.put(cn.sylato.home.R.id.v_date_message_dot, 9);
    }

    /**
     * All bits set at first, narrowed to 0x1 by the invalidateAll call in the constructor.
     */
    private long mDirtyFlags = -1L;

    public FragmentMessageListPageBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Ten slots: the highest index is 9, plus one.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }

    private FragmentMessageListPageBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A view whose real class differs from its cast here makes construction throw
        // ClassCastException.
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.ImageView) bindings[4]
            , (androidx.recyclerview.widget.RecyclerView) bindings[5]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[8]
            , (View) bindings[9]
            );
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        // Schedules a rebind; hasPendingBindings reports true until executeBindings clears the
        // flag.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // No variables are declared, so every variable id is refused.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
