/*
 * Locates the views of a form layout by id, passes them to the ActivityFamilyAddBinding
 * constructor and manages the included title binding. Construction maps the view tree into a
 * 19-slot array, hands the slots to the superclass by position, then calls invalidateAll so that a
 * first rebind is scheduled. Dirty state is kept in mDirtyFlags under this object's lock:
 * invalidateAll and title changes set bits, hasPendingBindings reads them, and executeBindings
 * clears them and runs the title binding's pending work.
 */
package com.eldania.uboxpro.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;

public class ActivityFamilyAddBindingImpl extends ActivityFamilyAddBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Slot 0 is the root, and its single include, tagged detail_title_view, fills slot 1 with
        // a binding for a layout from cn.sylato.my.R. The size 19 must match the count passed to
        // mapBindings.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(19);
        sIncludes.setIncludes(0, 
            new String[] {"detail_title_view"},
            new int[] {1},
            new int[] {cn.sylato.my.R.layout.detail_title_view});
        // Maps each view id to its own slot, 2 to 18. Adding a view means giving it a free slot
        // here, raising the array size in both places and adding a matching cast in the
        // constructor.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(cn.sylato.home.R.id.add_name_rl, 2);
        sViewsWithIds.put(cn.sylato.home.R.id.location_input_country_llayout, 3);
        sViewsWithIds.put(cn.sylato.home.R.id.add_input_name_et, 4);
        sViewsWithIds.put(cn.sylato.home.R.id.location_input_name_del, 5);
        sViewsWithIds.put(cn.sylato.home.R.id.add_input_country_ll, 6);
        sViewsWithIds.put(cn.sylato.home.R.id.add_input_country_et, 7);
        sViewsWithIds.put(cn.sylato.home.R.id.iv_local_country_del, 8);
        sViewsWithIds.put(cn.sylato.home.R.id.add_input_province_ll, 9);
        sViewsWithIds.put(cn.sylato.home.R.id.add_input_province_et, 10);
        sViewsWithIds.put(cn.sylato.home.R.id.location_input_province_del, 11);
        sViewsWithIds.put(cn.sylato.home.R.id.add_input_city_et, 12);
        sViewsWithIds.put(cn.sylato.home.R.id.add_input_city_et_del, 13);
        sViewsWithIds.put(cn.sylato.home.R.id.add_input_addr1_et, 14);
        sViewsWithIds.put(cn.sylato.home.R.id.add_input_addr1_et_del, 15);
        sViewsWithIds.put(cn.sylato.home.R.id.add_input_zip_et, 16);
        sViewsWithIds.put(cn.sylato.home.R.id.add_input_zip_et_del, 17);
        sViewsWithIds.put(cn.sylato.home.R.id.add_btn, 18);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public ActivityFamilyAddBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the root view once and returns an array in which slot i holds the view
        // or included binding that the two tables assign to index i.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds));
    }
    private ActivityFamilyAddBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observed local fields; field 0 is detailTitle, which
        // onFieldChange handles. The casts are matched to the superclass parameters by position,
        // so reordering them wires the wrong views, or throws ClassCastException when the types
        // differ.
        super(bindingComponent, root, 1
            , (android.widget.Button) bindings[18]
            , (android.widget.EditText) bindings[14]
            , (android.widget.ImageView) bindings[15]
            , (android.widget.EditText) bindings[12]
            , (android.widget.ImageView) bindings[13]
            , (cn.sylato.home.widget.StableAutoCompleteTextView) bindings[7]
            , (android.widget.RelativeLayout) bindings[6]
            , (android.widget.EditText) bindings[4]
            , (cn.sylato.home.widget.StableAutoCompleteTextView) bindings[10]
            , (android.widget.RelativeLayout) bindings[9]
            , (android.widget.EditText) bindings[16]
            , (android.widget.ImageView) bindings[17]
            , (android.widget.RelativeLayout) bindings[2]
            , (DetailTitleViewBinding) bindings[1]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.RelativeLayout) bindings[3]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.ImageView) bindings[11]
            );
        // Ties the included title binding to this one, so that the title's rebind requests are
        // routed through this binding.
        setContainedBinding(this.detailTitle);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Stores this binding on the root view, so that a later lookup on the root returns this
        // instance.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, which discards the all-ones value that the field
                // initializer set before the constructor body ran.
                mDirtyFlags = 0x4L;
        }
        detailTitle.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // The lock is released before detailTitle is queried, so the locks of the two bindings
            // are never held at the same time.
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
        // Only id 18 is accepted. An object of the wrong type fails the cast with
        // ClassCastException, while null passes the cast and is stored.
        if (18 == variableId) {
            setViewModel((cn.sylato.home.viewmodel.LocalAddViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Only stores the reference that getViewModel returns; no flag is set, and executeBindings
     * reads no value from it.
     */
    public void setViewModel(@Nullable cn.sylato.home.viewmodel.LocalAddViewModel ViewModel) {
        this.mViewModel = ViewModel;
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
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
                    // Any other fieldId returns false and leaves the flags unchanged.
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // The flags are cleared before the title binding runs, so a change that arrives during
            // that run marks this binding dirty again.
            mDirtyFlags = 0;
        }
        executeBindingsOn(detailTitle);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
