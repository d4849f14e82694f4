/*
 * Binds a four-device landscape right bar to a LiveFourDeviceFragmentViewModel. Four views are
 * mapped once, and executeBindings then sets three click commands plus the mode button's
 * visibility and background. Setting the view model, invalidateAll, or a change in
 * landModeBtnVisibility (a LiveData, id 0) or btn4EyeMode (an ObservableField, id 1) ORs a bit
 * into mDirtyFlags and requests a rebind. executeBindings takes and clears those bits under the
 * lock and updates only the views whose masks match.
 */
package cn.sylato.player.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ViewBindingAdapter;
import androidx.lifecycle.LiveData;

import cn.sylato.mvvm.binding.command.BindingCommand;
import cn.sylato.mvvm.binding.viewadapter.view.ViewAdapter;
import cn.sylato.player.BR;
import cn.sylato.player.R;
import cn.sylato.player.viewmodel.LiveFourDeviceFragmentViewModel;

public class PlayerLayoutLandRightBarRelayBindingImpl extends PlayerLayoutLandRightBarRelayBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // dirty flag bits
    private long mDirtyFlags = -1L;

    public PlayerLayoutLandRightBarRelayBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private PlayerLayoutLandRightBarRelayBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 2 is the count of observed local fields. Index 0 is the root LinearLayout, 1 is
        // photoLandImg, 2 is photoModeImg and 3 is ivLandFullscreen.
        super(bindingComponent, root, 2
            , (android.widget.ImageView) bindings[3]
            , (android.widget.LinearLayout) bindings[0]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.ImageView) bindings[2]
            );
        this.ivLandFullscreen.setTag(null);
        this.landRightLl.setTag(null);
        this.photoLandImg.setTag(null);
        this.photoModeImg.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x8 lies in every mask tested in executeBindings (0xc, 0xd, 0xe), so setting it
                // alone forces a full rebind.
                mDirtyFlags = 0x8L;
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
            setViewModel((cn.sylato.player.viewmodel.LiveFourDeviceFragmentViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable cn.sylato.player.viewmodel.LiveFourDeviceFragmentViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    /**
     * The ids match those passed to updateLiveDataRegistration (0) and updateRegistration (1), and
     * only BR._all changes mark a bit.
     */
    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelLandModeBtnVisibility((androidx.lifecycle.MutableLiveData<java.lang.Integer>) object, fieldId);
            case 1 :
                return onChangeViewModelBtn4EyeMode((androidx.databinding.ObservableField<java.lang.Integer>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelLandModeBtnVisibility(androidx.lifecycle.MutableLiveData<java.lang.Integer> ViewModelLandModeBtnVisibility, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelBtn4EyeMode(androidx.databinding.ObservableField<java.lang.Integer> ViewModelBtn4EyeMode, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // Snapshot and clear happen under the lock the setters use, so a change made mid-bind sets
        // a fresh bit for the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean viewModelBtn4EyeModeEQuals5 = false;
        LiveData<Integer> viewModelLandModeBtnVisibility = null;
        BindingCommand viewModelPhotoBtnClickCommand = null;
        BindingCommand viewModelFullBtnClickCommand = null;
        BindingCommand viewModelBtn4EyeClickCommand = null;
        Drawable photoModeImgBackground = null;
        LiveFourDeviceFragmentViewModel viewModel = mViewModel;
        int androidxDatabindingViewDataBindingSafeUnboxViewModelLandModeBtnVisibility = 0;
        ObservableField<Integer> viewModelBtn4EyeMode = null;

        if ((dirtyFlags & 0xfL) != 0) {

            // The three commands are plain fields, re-read only on a new view model or a full
            // invalidation.
            if ((dirtyFlags & 0xcL) != 0) {

                    if (viewModel != null) {
                        // read viewModel.fullBtnClickCommand
                        viewModelFullBtnClickCommand = viewModel.fullBtnClickCommand;
                        // read viewModel.photoBtnClickCommand
                        viewModelPhotoBtnClickCommand = viewModel.photoBtnClickCommand;
                        // read viewModel.btn4EyeClickCommand
                        viewModelBtn4EyeClickCommand = viewModel.btn4EyeClickCommand;
                    }
            }
            // The LiveData is observed through updateLiveDataRegistration. Its value goes straight
            // to setVisibility, so it must be View.VISIBLE, INVISIBLE or GONE. A null view model,
            // a null LiveData or an unset value unboxes to 0, which is View.VISIBLE.
            if ((dirtyFlags & 0xdL) != 0) {

                    if (viewModel != null) {
                        // read viewModel.landModeBtnVisibility
                        viewModelLandModeBtnVisibility = viewModel.landModeBtnVisibility;
                    }
                    updateLiveDataRegistration(0, viewModelLandModeBtnVisibility);

                    // read viewModel.landModeBtnVisibility.getValue()
                    androidxDatabindingViewDataBindingSafeUnboxViewModelLandModeBtnVisibility = ViewDataBinding.safeUnbox(viewModelLandModeBtnVisibility != null ? viewModelLandModeBtnVisibility.getValue() : null);
            }
            // Mode 5 picks player_ic_land_bar_four_4. Any other value, including null unboxed to
            // 0, picks player_ic_land_bar_four_1big, and bits 0x20 or 0x10 record which branch was
            // taken.
            if ((dirtyFlags & 0xeL) != 0) {

                    if (viewModel != null) {
                        // read viewModel.btn4EyeMode
                        viewModelBtn4EyeMode = viewModel.btn4EyeMode;
                    }
                    updateRegistration(1, viewModelBtn4EyeMode);

                    // read viewModel.btn4EyeMode.get()
                    viewModelBtn4EyeModeEQuals5 = ViewDataBinding.safeUnbox(viewModelBtn4EyeMode != null ? viewModelBtn4EyeMode.get() : null) == 5;
                if((dirtyFlags & 0xeL) != 0) {
                    if(viewModelBtn4EyeModeEQuals5) {
                            dirtyFlags |= 0x20L;
                    }
                    else {
                            dirtyFlags |= 0x10L;
                    }
                }

                // read safeUnbox(viewModel.btn4EyeMode.get()) == 5 ? player_ic_land_bar_four_4 : player_ic_land_bar_four_1big
                photoModeImgBackground = AppCompatResources.getDrawable(photoModeImg.getContext(), viewModelBtn4EyeModeEQuals5 ? R.drawable.player_ic_land_bar_four_4 : R.drawable.player_ic_land_bar_four_1big);
            }
        }
        if ((dirtyFlags & 0xcL) != 0) {
            ViewAdapter.onClickCommand(this.ivLandFullscreen, viewModelFullBtnClickCommand, false);
            ViewAdapter.onClickCommand(this.photoLandImg, viewModelPhotoBtnClickCommand, false);
            ViewAdapter.onClickCommand(this.photoModeImg, viewModelBtn4EyeClickCommand, false);
        }
        // Visibility and background use separate masks, so a mode change does not re-apply
        // visibility, and a visibility change does not reload the drawable.
        if ((dirtyFlags & 0xdL) != 0) {
            this.photoModeImg.setVisibility(androidxDatabindingViewDataBindingSafeUnboxViewModelLandModeBtnVisibility);
        }
        if ((dirtyFlags & 0xeL) != 0) {
            ViewBindingAdapter.setBackground(this.photoModeImg, photoModeImgBackground);
        }
    }
}
