/*
 * Maps the find-pet layout, which has no included layouts, into 20 slots and passes slots 1 to 19
 * to the ActivityFindPetBinding constructor by position, keeping slot 0 as the root
 * RelativeLayout. No local fields are observed, so the dirty state changes only through
 * invalidateAll, which sets bit 0x2, and executeBindings, which clears every bit. The view model
 * can be stored, but no view is updated from it.
 */
package com.eldania.uboxpro.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.sylato.player.BR;
import cn.sylato.player.R;

public class ActivityFindPetBindingImpl extends ActivityFindPetBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // A null table tells mapBindings that this layout includes no other binding layouts.
        sIncludes = null;
        // Ids from cn.sylato.player.R map to slots 1 to 19. The array size 20 used in the
        // constructor leaves slot 0 for the root.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.container, 1);
        sViewsWithIds.put(R.id.back, 2);
        sViewsWithIds.put(R.id.pet_photo_area, 3);
        sViewsWithIds.put(R.id.pet_photo_num, 4);
        sViewsWithIds.put(R.id.bottom_info, 5);
        sViewsWithIds.put(R.id.pet_location_distance, 6);
        sViewsWithIds.put(R.id.pet_signal, 7);
        sViewsWithIds.put(R.id.battery_electric_ic, 8);
        sViewsWithIds.put(R.id.pet_battery_pb, 9);
        sViewsWithIds.put(R.id.pet_battery_num, 10);
        sViewsWithIds.put(R.id.pet_location_address, 11);
        sViewsWithIds.put(R.id.navigationBtn, 12);
        sViewsWithIds.put(R.id.audio_visual_container, 13);
        sViewsWithIds.put(R.id.audio_visual_search_cb_container, 14);
        sViewsWithIds.put(R.id.audio_visual_search_cb, 15);
        sViewsWithIds.put(R.id.divider_1, 16);
        sViewsWithIds.put(R.id.photo_position_container, 17);
        sViewsWithIds.put(R.id.photo_frequency, 18);
        sViewsWithIds.put(R.id.divider_2, 19);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    public ActivityFindPetBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The count 20 must stay one above the highest slot in sViewsWithIds. A slot beyond the
        // array cannot be filled.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 20, sIncludes, sViewsWithIds));
    }
    private ActivityFindPetBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 says that this binding observes no local fields, which is why onFieldChange always
        // returns false. The views are matched to the superclass parameters by position.
        super(bindingComponent, root, 0
            , (android.widget.FrameLayout) bindings[13]
            , (android.widget.CheckBox) bindings[15]
            , (android.widget.FrameLayout) bindings[14]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.FrameLayout) bindings[1]
            , (android.view.View) bindings[16]
            , (android.view.View) bindings[19]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[10]
            , (android.widget.ProgressBar) bindings[9]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[6]
            , (android.widget.RelativeLayout) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.TextView) bindings[18]
            , (android.widget.FrameLayout) bindings[17]
            );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        // Clears the tag that the layout placed on the root view, and setRootTag then stores this
        // binding on the root.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites the all-ones value set by the field initializer. Without this
                // assignment, hasPendingBindings would still report pending work before the first
                // executeBindings.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending, and no child binding is consulted because this layout
            // includes none.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // The id comes from cn.sylato.player.BR rather than a literal, unlike the family bindings.
        if (BR.viewModel == variableId) {
            // A non-null argument of any other type fails this cast with ClassCastException, while
            // null is stored as is.
            setViewModel((cn.sylato.player.viewmodel.FindPetViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable cn.sylato.player.viewmodel.FindPetViewModel ViewModel) {
        // Only stores the reference. No dirty bit is set and no rebind is requested.
        this.mViewModel = ViewModel;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No local field is registered, so every notification is reported as not handled.
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // Only resets the flags. No view is written here, so nothing on screen changes when a
            // rebind runs.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
