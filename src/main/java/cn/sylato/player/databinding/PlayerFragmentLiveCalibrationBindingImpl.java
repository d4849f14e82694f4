/*
 * Connects LiveCalibrationFragmentViewModel to the live calibration layout. Three Integer LiveData
 * values drive the visibility of the loading view, the reconnect button and the diagnosis text,
 * and two BindingCommands are applied as click handlers on the reconnect button and the diagnosis
 * text. An included direction-view layout is held as a child binding, and invalidation, pending
 * state, lifecycle owner and execution are all forwarded to it. State flows through the bits in
 * mDirtyFlags: setViewModel, the onFieldChange callbacks and invalidateAll set bits and request a
 * rebind. executeBindings then snapshots and clears those bits, re-reads only the values whose
 * masks match, and pushes them to the views.
 */
package cn.sylato.player.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import cn.sylato.player.BR;
import cn.sylato.player.R;

public class PlayerFragmentLiveCalibrationBindingImpl extends PlayerFragmentLiveCalibrationBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // 17 matches the slot count passed to mapBindings. setIncludes(1, ...) says the view in
        // slot 1 (mboundView1) holds the included layout, and its binding goes into slot 5.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(17);
        sIncludes.setIncludes(1, 
            new String[] {"player_layout_live_calibration_fragment_direction_view"},
            new int[] {5},
            new int[] {R.layout.player_layout_live_calibration_fragment_direction_view});
        // Slots 6 to 16 are found by view id. Slots 0 to 4 are the root and the views that carry
        // bound expressions, and slot 5 is the include, so none of them appear in this table.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.tv_calibration_tip_top, 6);
        sViewsWithIds.put(R.id.rlmonitor, 7);
        sViewsWithIds.put(R.id.flMonitor1, 8);
        sViewsWithIds.put(R.id.monitor1, 9);
        sViewsWithIds.put(R.id.jiaozhunImgTop, 10);
        sViewsWithIds.put(R.id.flMonitor2, 11);
        sViewsWithIds.put(R.id.monitor2, 12);
        sViewsWithIds.put(R.id.jiaozhunImgBottom, 13);
        sViewsWithIds.put(R.id.flMonitor3, 14);
        sViewsWithIds.put(R.id.monitor3, 15);
        sViewsWithIds.put(R.id.centerTipView, 16);
    }
    /**
     * The root LinearLayout and the RelativeLayout that hosts the include have no public fields,
     * so they are kept privately to clear their tags.
     */
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.RelativeLayout mboundView1;

    public PlayerFragmentLiveCalibrationBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
    }
    private PlayerFragmentLiveCalibrationBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 4 local observable slots are the ids used by onFieldChange and
        // updateLiveDataRegistration: slots 0, 2 and 3 for LiveData and slot 1 for the child
        // binding.
        super(bindingComponent, root, 4
            , (cn.sylato.player.view.CenterTipView) bindings[16]
            , (android.widget.FrameLayout) bindings[8]
            , (android.widget.FrameLayout) bindings[11]
            , (android.widget.FrameLayout) bindings[14]
            , (android.widget.ImageView) bindings[13]
            , (android.widget.ImageView) bindings[10]
            , (com.cysatec.widget.FloatingAimPlayerView) bindings[9]
            , (com.cysatec.widget.FloatingAimPlayerView) bindings[12]
            , (com.cysatec.widget.FloatingAimPlayerView) bindings[15]
            , (cn.sylato.player.view.PlayLoadingView) bindings[3]
            , (cn.sylato.player.databinding.PlayerLayoutLiveCalibrationFragmentDirectionViewBinding) bindings[5]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.RelativeLayout) bindings[7]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[4]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.RelativeLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.playLoadingView.setTag(null);
        // Links the child binding to this one so that rebind requests made by the child go through
        // this binding.
        setContainedBinding(this.playerLayoutDirectionView);
        this.reconnectBtn.setTag(null);
        this.tvDiagnosis.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns 0x20, the invalidateAll bit, which is part of every mask in
                // executeBindings. Every view value is therefore refreshed, and the child is
                // invalidated as well.
                mDirtyFlags = 0x20L;
        }
        playerLayoutDirectionView.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // A pending child counts as pending here, even when this binding's own flags are clear.
        if (playerLayoutDirectionView.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only BR.viewModel is accepted; any other id returns false and changes nothing.
        if (BR.viewModel == variableId) {
            setViewModel((cn.sylato.player.viewmodel.LiveCalibrationFragmentViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable cn.sylato.player.viewmodel.LiveCalibrationFragmentViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateLiveDataRegistration or to the child link. Slot
        // 0 is tvDiagnosisVisibility, slot 1 the child binding, slot 2 playLoadingViewVisibility
        // and slot 3 reconnectBtnVisibility; unknown slots return false.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelTvDiagnosisVisibility((androidx.lifecycle.MutableLiveData<java.lang.Integer>) object, fieldId);
            case 1 :
                return onChangePlayerLayoutDirectionView((cn.sylato.player.databinding.PlayerLayoutLiveCalibrationFragmentDirectionViewBinding) object, fieldId);
            case 2 :
                return onChangeViewModelPlayLoadingViewVisibility((androidx.lifecycle.MutableLiveData<java.lang.Integer>) object, fieldId);
            case 3 :
                return onChangeViewModelReconnectBtnVisibility((androidx.lifecycle.MutableLiveData<java.lang.Integer>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelTvDiagnosisVisibility(androidx.lifecycle.MutableLiveData<java.lang.Integer> ViewModelTvDiagnosisVisibility, int fieldId) {
        // LiveData changes arrive as BR._all. Returning true asks the library to schedule a
        // rebind, and the 0x1 bit then selects the diagnosis text visibility.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangePlayerLayoutDirectionView(cn.sylato.player.databinding.PlayerLayoutLiveCalibrationFragmentDirectionViewBinding PlayerLayoutDirectionView, int fieldId) {
        // Bit 0x2 appears in no executeBindings mask. It only keeps hasPendingBindings true until
        // the next pass, and the child's views are refreshed by executeBindingsOn.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelPlayLoadingViewVisibility(androidx.lifecycle.MutableLiveData<java.lang.Integer> ViewModelPlayLoadingViewVisibility, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelReconnectBtnVisibility(androidx.lifecycle.MutableLiveData<java.lang.Integer> ViewModelReconnectBtnVisibility, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        // LiveData bindings deliver changes only while a lifecycle owner is set, so the owner is
        // passed on to the child binding too.
        super.setLifecycleOwner(lifecycleOwner);
        playerLayoutDirectionView.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public void executeBindings() {
        // The locals start at 0 and null. With a null view model or a null LiveData value, each
        // visibility stays 0 (View.VISIBLE) and each command stays null when applied.
        long dirtyFlags = 0;
        int viewModelTvDiagnosisVisibilityGetValue = 0;
        androidx.lifecycle.LiveData<java.lang.Integer> viewModelTvDiagnosisVisibility = null;
        cn.sylato.mvvm.binding.command.BindingCommand viewModelReconnectBtnClickCommand = null;
        int viewModelPlayLoadingViewVisibilityGetValue = 0;
        androidx.lifecycle.LiveData<java.lang.Integer> viewModelPlayLoadingViewVisibility = null;
        int viewModelReconnectBtnVisibilityGetValue = 0;
        androidx.lifecycle.LiveData<java.lang.Integer> viewModelReconnectBtnVisibility = null;
        cn.sylato.mvvm.binding.command.BindingCommand viewModelDiagnosisBtnClickCommand = null;

        // Flags are snapshotted and cleared under the lock, so a change that arrives during this
        // pass sets fresh bits for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        cn.sylato.player.viewmodel.LiveCalibrationFragmentViewModel viewModel = mViewModel;
        // 0x3d covers every bit except the child's 0x2. For example, if only
        // reconnectBtnVisibility changed, the flags are 0x8: they match 0x3d and 0x38 but not
        // 0x31, 0x30 or 0x34, so only the reconnect button's visibility is re-read and set.
        if ((dirtyFlags & 0x3dL) != 0) {


            if ((dirtyFlags & 0x31L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.tvDiagnosisVisibility
                        viewModelTvDiagnosisVisibility = viewModel.tvDiagnosisVisibility;
                    }
                    // Called even when the LiveData is null, so the slot 0 observer follows the
                    // current model's LiveData or is dropped when there is none.
                    updateLiveDataRegistration(0, viewModelTvDiagnosisVisibility);


                    if (viewModelTvDiagnosisVisibility != null) {
                        // read viewModel.tvDiagnosisVisibility.getValue()
                        viewModelTvDiagnosisVisibilityGetValue = safeUnbox(viewModelTvDiagnosisVisibility.getValue());
                    }
            }
            // The commands depend only on the model itself (0x10) or a full invalidation (0x20),
            // never on a LiveData bit.
            if ((dirtyFlags & 0x30L) != 0) {



                    if (viewModel != null) {
                        // read viewModel.reconnectBtnClickCommand
                        viewModelReconnectBtnClickCommand = viewModel.reconnectBtnClickCommand;
                        // read viewModel.diagnosisBtnClickCommand
                        viewModelDiagnosisBtnClickCommand = viewModel.diagnosisBtnClickCommand;
                    }
            }
            if ((dirtyFlags & 0x34L) != 0) {


                    if (viewModel != null) {
                        // read viewModel.playLoadingViewVisibility
                        viewModelPlayLoadingViewVisibility = viewModel.playLoadingViewVisibility;
                    }
                    updateLiveDataRegistration(2, viewModelPlayLoadingViewVisibility);


                    if (viewModelPlayLoadingViewVisibility != null) {
                        // read viewModel.playLoadingViewVisibility.getValue()
                        viewModelPlayLoadingViewVisibilityGetValue = safeUnbox(viewModelPlayLoadingViewVisibility.getValue());
                    }
            }
            if ((dirtyFlags & 0x38L) != 0) {


                    if (viewModel != null) {
                        // read viewModel.reconnectBtnVisibility
                        viewModelReconnectBtnVisibility = viewModel.reconnectBtnVisibility;
                    }
                    updateLiveDataRegistration(3, viewModelReconnectBtnVisibility);


                    if (viewModelReconnectBtnVisibility != null) {
                        // read viewModel.reconnectBtnVisibility.getValue()
                        viewModelReconnectBtnVisibilityGetValue = safeUnbox(viewModelReconnectBtnVisibility.getValue());
                    }
            }
        }
        // View writes happen after all reads. Each write uses the same mask that guarded its read,
        // so a view is touched only when its value was recomputed.
        if ((dirtyFlags & 0x34L) != 0) {
            this.playLoadingView.setVisibility(viewModelPlayLoadingViewVisibilityGetValue);
        }
        if ((dirtyFlags & 0x38L) != 0) {
            this.reconnectBtn.setVisibility(viewModelReconnectBtnVisibilityGetValue);
        }
        if ((dirtyFlags & 0x30L) != 0) {
            // Both click commands are re-applied together whenever the view model is replaced or
            // everything is invalidated.
            cn.sylato.mvvm.binding.viewadapter.view.ViewAdapter.onClickCommand(this.reconnectBtn, viewModelReconnectBtnClickCommand, false);
            cn.sylato.mvvm.binding.viewadapter.view.ViewAdapter.onClickCommand(this.tvDiagnosis, viewModelDiagnosisBtnClickCommand, false);
        }
        if ((dirtyFlags & 0x31L) != 0) {
            this.tvDiagnosis.setVisibility(viewModelTvDiagnosisVisibilityGetValue);
        }
        // The child binding's pending bindings run at the end of every pass, after this binding's
        // own views are updated.
        executeBindingsOn(playerLayoutDirectionView);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.tvDiagnosisVisibility
        flag 1 (0x2L): playerLayoutDirectionView
        flag 2 (0x4L): viewModel.playLoadingViewVisibility
        flag 3 (0x8L): viewModel.reconnectBtnVisibility
        flag 4 (0x10L): viewModel
        flag 5 (0x20L): invalidateAll
    flag mapping end*/
}
