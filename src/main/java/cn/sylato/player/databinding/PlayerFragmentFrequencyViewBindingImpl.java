/*
 * Binds the frequency-view fragment layout to typed view fields; it has no bound variables, so
 * each rebind only clears the dirty flag. The static table maps layout view ids to slots in the
 * array that mapBindings fills. The public constructor builds that 21-slot array and passes the
 * cast entries to the superclass constructor. It then calls invalidateAll, which sets the single
 * flag and schedules a rebind, and executeBindings answers by resetting the flag.
 * hasPendingBindings reports true until that first executeBindings has run.
 */
package cn.sylato.player.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import cn.sylato.player.R;

public class PlayerFragmentFrequencyViewBindingImpl extends PlayerFragmentFrequencyViewBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Each put pairs a view id with its index in the bindings array, and the private
        // constructor reads the same indexes back. For example, cb_cruise lands in slot 7 and
        // becomes the first QCheckBox argument. Slot 0 is the root, so it has no entry here.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.fl_ptz_preset, 1);
        sViewsWithIds.put(R.id.lv_ptz_preset, 2);
        sViewsWithIds.put(R.id.pb_loading, 3);
        sViewsWithIds.put(R.id.control_rl, 4);
        sViewsWithIds.put(R.id.rl_buttons_is_watch_in_preset_true, 5);
        sViewsWithIds.put(R.id.ll_cruise, 6);
        sViewsWithIds.put(R.id.cb_cruise, 7);
        sViewsWithIds.put(R.id.ll_enable_guard, 8);
        sViewsWithIds.put(R.id.cb_enable_guard, 9);
        sViewsWithIds.put(R.id.ll_calibration, 10);
        sViewsWithIds.put(R.id.ll_set_guard_point, 11);
        sViewsWithIds.put(R.id.cb_set_guard_point, 12);
        sViewsWithIds.put(R.id.ll_af_calibration, 13);
        sViewsWithIds.put(R.id.rl_buttons_is_watch_in_preset_false, 14);
        sViewsWithIds.put(R.id.ll_calibration_is_watch_in_preset_false, 15);
        sViewsWithIds.put(R.id.ll_cruise_is_watch_in_preset_false, 16);
        sViewsWithIds.put(R.id.cb_cruise_is_watch_in_preset_false, 17);
        sViewsWithIds.put(R.id.ll_set_guard_point_is_watch_in_preset_false, 18);
        sViewsWithIds.put(R.id.cb_guard_point_is_watch_in_preset_false, 19);
        sViewsWithIds.put(R.id.directionView, 20);
    }

    public PlayerFragmentFrequencyViewBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 21 is one more than the highest index in sViewsWithIds (20), which leaves slot 0 for the
        // root view. sIncludes is null because this layout includes no other layouts.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 21, sIncludes, sViewsWithIds));
    }
    private PlayerFragmentFrequencyViewBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 means no observable fields are tracked, which is why onFieldChange can return
        // false unconditionally. The argument order must match the superclass constructor exactly,
        // and bindings[0] is the root LinearLayout that becomes rlRoot.
        super(bindingComponent, root, 0
            , (cn.sylato.widget.QCheckBox) bindings[7]
            , (cn.sylato.widget.QCheckBox) bindings[17]
            , (cn.sylato.widget.QCheckBox) bindings[9]
            , (cn.sylato.widget.QCheckBox) bindings[19]
            , (cn.sylato.widget.QCheckBox) bindings[12]
            , (android.widget.RelativeLayout) bindings[4]
            , (cn.sylato.widget.DirectionView) bindings[20]
            , (android.widget.FrameLayout) bindings[1]
            , (android.widget.LinearLayout) bindings[13]
            , (android.widget.LinearLayout) bindings[10]
            , (android.widget.LinearLayout) bindings[15]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.LinearLayout) bindings[16]
            , (android.widget.LinearLayout) bindings[8]
            , (android.widget.LinearLayout) bindings[11]
            , (android.widget.LinearLayout) bindings[18]
            , (androidx.recyclerview.widget.RecyclerView) bindings[2]
            , (android.widget.ProgressBar) bindings[3]
            , (android.widget.RelativeLayout) bindings[14]
            , (android.widget.RelativeLayout) bindings[5]
            , (android.widget.LinearLayout) bindings[0]
            );
        // The root's tag is cleared, and setRootTag then stores this binding on root, so a later
        // bind on the same view can find it.
        this.rlRoot.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // mDirtyFlags starts as all ones, so it is assigned rather than ORed here; 0x1 is the only
        // flag defined.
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
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): invalidateAll
    flag mapping end*/
}
