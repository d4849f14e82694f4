/*
 * Builds a camera_list binding by walking the inflated view tree once, putting each found view
 * into an array slot, and casting those slots into the parent's fields. Views with ids land in the
 * slots given by the id table. Slots 1 and 2 are absent from that table and come from view tags.
 * The binding has no variables or observed fields, so its dirty flag only records that a rebind
 * was requested.
 */
package com.eldania.uboxpro.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import cn.sylato.home.R;
import cn.sylato.home.databinding.CameraListEmptyBinding;
import cn.sylato.home.databinding.CameraListFootBinding;
import cn.sylato.home.databinding.DetailTitleDevBinding;

/**
 * Binds the views of camera_list by id; the included title, demo and foot are view bindings.
 */
public class CameraListBindingImpl extends CameraListBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // The nested parts are not handled as data-binding includes here. Instead, their views are
        // found by id and passed to each part's own bind method in the constructor.
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.iv_bg_ubox_main_top, 3);
        sViewsWithIds.put(R.id.detail_title_dev, 4);
        sViewsWithIds.put(R.id.ll_search, 5);
        sViewsWithIds.put(R.id.et_search, 6);
        sViewsWithIds.put(R.id.ic_txt_cancel, 7);
        sViewsWithIds.put(R.id.tv_search_cancel, 8);
        sViewsWithIds.put(R.id.notice_context, 9);
        sViewsWithIds.put(R.id.notice_expand, 10);
        sViewsWithIds.put(R.id.notice_cancel, 11);
        sViewsWithIds.put(R.id.swipeRefreshLayout, 12);
        sViewsWithIds.put(R.id.list, 13);
        sViewsWithIds.put(R.id.empty_ll, 14);
        sViewsWithIds.put(R.id.camera_list_demo, 15);
        sViewsWithIds.put(R.id.camera_list_foot, 16);
    }

    /**
     * Starts with every bit set, but the constructor's invalidateAll narrows it to 0x1, the only
     * bit this class uses.
     */
    private long mDirtyFlags = -1L;

    public CameraListBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The array has 17 slots: the highest index in the id table is 16, plus one.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
    }

    private CameraListBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The three nested bindings are built from the views in slots 15, 16 and 4. llNotice and
        // loadPb come from tag slots 1 and 2. If a view's real type differs from its cast here,
        // construction throws ClassCastException.
        super(bindingComponent, root, 0
            , CameraListEmptyBinding.bind((View) bindings[15])
            , CameraListFootBinding.bind((View) bindings[16])
            , DetailTitleDevBinding.bind((View) bindings[4])
            , (android.widget.EditText) bindings[6]
            , (android.widget.LinearLayout) bindings[14]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.ImageView) bindings[3]
            , (androidx.recyclerview.widget.RecyclerView) bindings[13]
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.ProgressBar) bindings[2]
            , (android.widget.ImageView) bindings[11]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[10]
            , (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) bindings[12]
            , (android.widget.TextView) bindings[8]
            );
        ((View) bindings[0]).setTag(null);
        ((View) bindings[1]).setTag(null);
        ((View) bindings[2]).setTag(null);
        // The tags on the root and on slots 1 and 2 are cleared once the lookup is done. The root
        // then gets this binding as its tag, so a later bind on the same view returns this
        // instance.
        setRootTag(root);
        // Leaves a rebind pending from construction until executeBindings first runs.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // The write happens under the same monitor that executeBindings uses to clear the field,
        // so the two updates never interleave.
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
        // The layout declares no variables, so every id is rejected.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Only clears the flag. No expression drives any view, so a rebind changes nothing on
            // screen.
            mDirtyFlags = 0;
        }
    }
}
