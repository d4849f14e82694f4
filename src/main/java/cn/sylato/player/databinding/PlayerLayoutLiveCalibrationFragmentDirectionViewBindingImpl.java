/*
 * Binds a layout whose root LinearLayout holds a DirectionView and a TextView, and accepts a
 * LiveCalibrationFragmentViewModel that no binding expression reads. The constructor finds the
 * views once through mapBindings. After that, the dirty flag only records whether a rebind is
 * pending, because executeBindings has no view updates to run.
 */
package cn.sylato.player.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import cn.sylato.player.BR;
import cn.sylato.player.R;
import cn.sylato.player.viewmodel.LiveCalibrationFragmentViewModel;
import cn.sylato.widget.DirectionView;

public class PlayerLayoutLiveCalibrationFragmentDirectionViewBindingImpl extends PlayerLayoutLiveCalibrationFragmentDirectionViewBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps view ids to slots in the bindings array: the DirectionView goes to slot 1 and the
        // TextView to slot 2. Slot 0 is the root.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.directionView, 1);
        sViewsWithIds.put(R.id.tv_link_calibration, 2);
    }

    public PlayerLayoutLiveCalibrationFragmentDirectionViewBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Three slots cover the root plus the two id-mapped views. sIncludes is null because no
        // included layouts are bound.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private PlayerLayoutLiveCalibrationFragmentDirectionViewBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // No local observable fields are registered, so onFieldChange never has anything to
        // handle.
        super(bindingComponent, root, 0
            , (DirectionView) bindings[1]
            , (LinearLayout) bindings[0]
            , (TextView) bindings[2]
            );
        // Clears the lookup tag on the root now that the reference is held.
        this.llDirectionView.setTag(null);
        this.setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // The single bit 0x2 makes hasPendingBindings report true until executeBindings
                // runs.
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
        // Only the viewModel variable is accepted. Any other id returns false, which tells the
        // caller the variable was ignored.
        if (BR.viewModel == variableId) {
            setViewModel((LiveCalibrationFragmentViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable LiveCalibrationFragmentViewModel ViewModel) {
        // Stores the reference without setting a dirty bit or requesting a rebind, since no
        // binding expression reads it.
        this.mViewModel = ViewModel;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // Resetting the flags is the whole rebind, because nothing in this layout depends on
            // the view model.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
