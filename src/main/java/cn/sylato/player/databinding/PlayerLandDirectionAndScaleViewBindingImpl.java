/*
 * Data binding implementation for the landscape direction and scale control layout. The static
 * table assigns seven view ids to slots 1 to 7 of an eight-element array that mapBindings fills,
 * with slot 0 holding the root. The constructor then casts those slots into the superclass's typed
 * fields. The only variable, viewModel, is stored but no expression reads it, so a binding pass
 * just clears the dirty flags.
 */
package cn.sylato.player.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.sylato.player.BR;
import cn.sylato.player.R;

public class PlayerLandDirectionAndScaleViewBindingImpl extends PlayerLandDirectionAndScaleViewBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Each put(id, slot) decides which bindings[] index a view lands in. For instance,
        // land_scale_SeekBar goes to slot 5, which the constructor casts to IndicatorSeekBar.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.directionView, 1);
        sViewsWithIds.put(R.id.ll_scalebar, 2);
        sViewsWithIds.put(R.id.ptz_focus_out_img, 3);
        sViewsWithIds.put(R.id.ptz_zoom_out_img, 4);
        sViewsWithIds.put(R.id.land_scale_SeekBar, 5);
        sViewsWithIds.put(R.id.ptz_zoom_in_img, 6);
        sViewsWithIds.put(R.id.ptz_focus_in_img, 7);
    }
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    /**
     * Starts with every bit set, so the binding reports pending work from creation. Reads and
     * writes are synchronized on this.
     */
    private long mDirtyFlags = -1L;

    public PlayerLandDirectionAndScaleViewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 8 is the root plus the seven ids in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private PlayerLandDirectionAndScaleViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Casts follow the superclass parameter order, not slot order. Changing a slot number in
        // the table therefore means changing the matching index here.
        super(bindingComponent, root, 0
            , (cn.sylato.widget.DirectionView) bindings[1]
            , (com.warkiz.widget.IndicatorSeekBar) bindings[5]
            , (android.widget.LinearLayout) bindings[2]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.ImageView) bindings[4]
            );
        // Slot 0 is the root view. Its tag is cleared, and setRootTag then records this binding on
        // the root so it can be found from the view later.
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Any nonzero value means a pass is pending; executeBindings sets it back to 0.
                mDirtyFlags = 0x2L;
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
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.viewModel == variableId) {
            setViewModel((cn.sylato.player.viewmodel.LiveSingleFragmentViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable cn.sylato.player.viewmodel.LiveSingleFragmentViewModel ViewModel) {
        // Only stores the reference. No flag is set and no rebind is requested, since nothing in
        // this layout reads the view model.
        this.mViewModel = ViewModel;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The superclass was given 0 observable fields, so no field change can require a rebind.
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
