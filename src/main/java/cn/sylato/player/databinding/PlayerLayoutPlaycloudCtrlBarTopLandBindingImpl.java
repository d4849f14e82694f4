/*
 * Binds a landscape top control bar to a PlayerMp4ViewModel. A two-eye show-mode button, a
 * download button, an audio button and a quan button take their visibility, images and click
 * commands from the view model. setViewModel and the seven observable callbacks only set bits in
 * mDirtyFlags. executeBindings then takes and clears those bits under the lock, re-reads only the
 * members whose masks match, re-registers listeners on the observables it read, and applies the
 * results. Bit 7 (the view model) and bit 8 (invalidateAll) appear in every mask, so either bit
 * refreshes every view.
 */
package cn.sylato.player.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ImageViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;

import cn.sylato.mvvm.binding.command.BindingCommand;
import cn.sylato.mvvm.binding.viewadapter.view.ViewAdapter;
import cn.sylato.player.BR;
import cn.sylato.player.R;
import cn.sylato.player.viewmodel.PlayerMp4ViewModel;

public class PlayerLayoutPlaycloudCtrlBarTopLandBindingImpl extends PlayerLayoutPlaycloudCtrlBarTopLandBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Only the back icon is located by id, in slot 5. It has no binding expressions, so
        // executeBindings never touches it. Slots 1 to 4 are the tagged, bound views, and slot 0
        // is the root.
        sViewsWithIds.put(R.id.land_iv_back, 5);
    }

    public PlayerLayoutPlaycloudCtrlBarTopLandBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Six slots cover the root, four bound views and the back icon.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private PlayerLayoutPlaycloudCtrlBarTopLandBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Seven local observables, matching localFieldId 0 to 6 in onFieldChange and the indices
        // passed to updateRegistration.
        super(bindingComponent, root, 7
            , (Button) bindings[1]
            , (ImageView) bindings[2]
            , (ImageView) bindings[5]
            , (ImageView) bindings[3]
            , (ImageView) bindings[4]
            , (RelativeLayout) bindings[0]
            );
        // Tags on the bound views and the root are cleared once their references are held.
        this.btn2eyeShowMode.setTag(null);
        this.landDownloadBtn.setTag(null);
        this.landPlayAudioBtn.setTag(null);
        this.landQuanBtn.setTag(null);
        this.layoutCtrlBarTopLand.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 8 is in every mask that executeBindings tests, so it forces a full refresh.
                // For example, 0x100 & 0x181 is nonzero, so the download button's visibility is
                // read again.
                mDirtyFlags = 0x100L;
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
        // Only viewModel is recognised. Any other id returns false and changes nothing.
        if (BR.viewModel == variableId) {
            setViewModel((PlayerMp4ViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable PlayerMp4ViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 7 is in every mask, so all members are read again from the new instance. This
            // includes the click commands, which are plain fields and have no bit of their own.
            mDirtyFlags |= 0x80L;
        }
        // Observers of this binding's viewModel property are notified before the rebind is
        // requested.
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Each case number is the index used when the observable was registered in
        // executeBindings. An unknown id falls through to false.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelCloudDownloadVisibility((ObservableField<Integer>) object, fieldId);
            case 1 :
                return onChangeViewModelBtn2eyeVisibility((ObservableField<Integer>) object, fieldId);
            case 2 :
                return onChangeViewModelShowMode2Eye((ObservableInt) object, fieldId);
            case 3 :
                return onChangeViewModelIsAudioMute((ObservableBoolean) object, fieldId);
            case 4 :
                return onChangeViewModelIsCloudDownloadLoading((ObservableBoolean) object, fieldId);
            case 5 :
                return onChangeViewModelAudioBtnVisibility((ObservableField<Integer>) object, fieldId);
            case 6 :
                return onChangeViewModelQuanBtnLandVisibility((ObservableField<Integer>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelCloudDownloadVisibility(ObservableField<Integer> ViewModelCloudDownloadVisibility, int fieldId) {
        // These observable types notify with BR._all when their value is set. Any other fieldId is
        // ignored, and returning false reports that nothing changed.
        if (fieldId == BR._all) {
            synchronized(this) {
                // Setting the bit under the lock keeps it from being lost while executeBindings is
                // swapping the flags out.
                mDirtyFlags |= 0x1L;
            }
            // Returning true makes the base class schedule a rebind.
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelBtn2eyeVisibility(ObservableField<Integer> ViewModelBtn2eyeVisibility, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                // Bit 0x2 matches only mask 0x182, which refreshes the visibility of
                // btn2eyeShowMode.
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelShowMode2Eye(ObservableInt ViewModelShowMode2Eye, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                // Bit 0x4 matches mask 0x184, which swaps the background of the two-eye button.
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelIsAudioMute(ObservableBoolean ViewModelIsAudioMute, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                // Bit 0x8 matches mask 0x188, which replaces the audio button's image.
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelIsCloudDownloadLoading(ObservableBoolean ViewModelIsCloudDownloadLoading, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                // Bit 0x10 matches mask 0x190, which replaces the download button's image.
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelAudioBtnVisibility(ObservableField<Integer> ViewModelAudioBtnVisibility, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                // Bit 0x20 matches mask 0x1a0, which refreshes the audio button's visibility.
                mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelQuanBtnLandVisibility(ObservableField<Integer> ViewModelQuanBtnLandVisibility, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                // Bit 0x40 matches mask 0x1c0, which refreshes the quan button's visibility.
                mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // Copying and zeroing the flags under the lock means a change flagged during this pass
        // sets a fresh bit and triggers another pass, instead of being wiped.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ObservableField<Integer> viewModelCloudDownloadVisibility = null;
        ObservableField<Integer> viewModelBtn2eyeVisibility = null;
        ObservableInt viewModelShowMode2Eye = null;
        ObservableBoolean viewModelIsAudioMute = null;
        ObservableBoolean viewModelIsCloudDownloadLoading = null;
        ObservableField<Integer> viewModelAudioBtnVisibility = null;
        ObservableField<Integer> viewModelQuanBtnLandVisibility = null;
        int viewModelCloudDownloadVisibilityGet = 0;
        int viewModelBtn2eyeVisibilityGet = 0;
        boolean viewModelShowMode2Eye6 = false;
        boolean viewModelIsAudioMuteGet = false;
        boolean viewModelIsCloudDownloadLoadingGet = false;
        int viewModelAudioBtnVisibilityGet = 0;
        int viewModelQuanBtnLandVisibilityGet = 0;
        Drawable viewModelShowMode2EyeDrawable = null;
        Drawable viewModelIsAudioMuteDrawable = null;
        Drawable viewModelIsCloudDownloadLoadingDrawable = null;
        BindingCommand viewModelBtnLand2EyeShowModeClickCommand = null;
        BindingCommand viewModelAudioOnClickCommand = null;
        BindingCommand viewModelDownloadOnClickCommand = null;
        // Read once into a local, so the whole pass uses one instance even if setViewModel runs at
        // the same time.
        PlayerMp4ViewModel viewModel = mViewModel;

        // 0x1ff covers bits 0 to 8. Only those bits are ever set in mDirtyFlags, so every read is
        // skipped when nothing is pending.
        if ((dirtyFlags & 0x1ffL) != 0) {

            // The three click commands are not observed, so they are read again only when the view
            // model changes (0x80) or everything is invalidated (0x100).
            if ((dirtyFlags & 0x180L) != 0) {
                if (viewModel != null) {
                    // read viewModel.btnLand2EyeShowModeClickCommand
                    viewModelBtnLand2EyeShowModeClickCommand = viewModel.btnLand2EyeShowModeClickCommand;
                    // read viewModel.audioOnClickCommand
                    viewModelAudioOnClickCommand = viewModel.audioOnClickCommand;
                    // read viewModel.downloadOnClickCommand
                    viewModelDownloadOnClickCommand = viewModel.downloadOnClickCommand;
                }
            }
            if ((dirtyFlags & 0x181L) != 0) {
                if (viewModel != null) {
                    // read viewModel.cloudDownloadVisibility
                    viewModelCloudDownloadVisibility = viewModel.cloudDownloadVisibility;
                }
                // Registering with index 0 attaches a listener, so a later set() on this field
                // reaches onFieldChange case 0.
                updateRegistration(0, viewModelCloudDownloadVisibility);
                // The int goes straight to setVisibility, so the field is expected to hold a View
                // visibility constant. safeUnbox turns a missing value into 0, which is
                // View.VISIBLE.
                viewModelCloudDownloadVisibilityGet = ViewDataBinding.safeUnbox(viewModelCloudDownloadVisibility != null ? viewModelCloudDownloadVisibility.get() : null);
            }
            if ((dirtyFlags & 0x182L) != 0) {
                if (viewModel != null) {
                    // read viewModel.btn2eyeVisibility
                    viewModelBtn2eyeVisibility = viewModel.btn2eyeVisibility;
                }
                updateRegistration(1, viewModelBtn2eyeVisibility);
                viewModelBtn2eyeVisibilityGet = ViewDataBinding.safeUnbox(viewModelBtn2eyeVisibility != null ? viewModelBtn2eyeVisibility.get() : null);
            }
            if ((dirtyFlags & 0x184L) != 0) {
                if (viewModel != null) {
                    // read viewModel.showMode2Eye
                    viewModelShowMode2Eye = viewModel.showMode2Eye;
                }
                updateRegistration(2, viewModelShowMode2Eye);
                // read viewModel.showMode2Eye.get() == 6
                viewModelShowMode2Eye6 = viewModelShowMode2Eye != null && viewModelShowMode2Eye.get() == 6;
                if((dirtyFlags & 0x184L) != 0) {
                    if(viewModelShowMode2Eye6) {
                            dirtyFlags |= 0x1000L;
                    }
                    else {
                            dirtyFlags |= 0x800L;
                    }
                }
                viewModelShowMode2EyeDrawable = ((viewModelShowMode2Eye6) ? (AppCompatResources.getDrawable(btn2eyeShowMode.getContext(), R.drawable.player_ic_land_bar_show_mode_1)) : (AppCompatResources.getDrawable(btn2eyeShowMode.getContext(), R.drawable.player_ic_land_bar_show_mode_2)));
            }
            if ((dirtyFlags & 0x188L) != 0) {
                if (viewModel != null) {
                    // read viewModel.isAudioMute
                    viewModelIsAudioMute = viewModel.isAudioMute;
                }
                updateRegistration(3, viewModelIsAudioMute);
                // If isAudioMute is missing, the value stays false, which selects
                // player_ic_ctrl_bar_top_mute_on.
                if (viewModelIsAudioMute != null) {
                    // read viewModel.isAudioMute.get()
                    viewModelIsAudioMuteGet = viewModelIsAudioMute.get();
                }
                if((dirtyFlags & 0x188L) != 0) {
                    if(viewModelIsAudioMuteGet) {
                            dirtyFlags |= 0x400L;
                    }
                    else {
                            dirtyFlags |= 0x200L;
                    }
                }
                viewModelIsAudioMuteDrawable = ((viewModelIsAudioMuteGet) ? (AppCompatResources.getDrawable(landPlayAudioBtn.getContext(), R.drawable.player_ic_ctrl_bar_top_mute_off)) : (AppCompatResources.getDrawable(landPlayAudioBtn.getContext(), R.drawable.player_ic_ctrl_bar_top_mute_on)));
            }
            if ((dirtyFlags & 0x190L) != 0) {
                if (viewModel != null) {
                    // read viewModel.isCloudDownloadLoading
                    viewModelIsCloudDownloadLoading = viewModel.isCloudDownloadLoading;
                }
                updateRegistration(4, viewModelIsCloudDownloadLoading);
                // If isCloudDownloadLoading is missing, the value stays false, so the plain
                // cloud-download icon is shown instead of the loading one.
                if (viewModelIsCloudDownloadLoading != null) {
                    // read viewModel.isCloudDownloadLoading.get()
                    viewModelIsCloudDownloadLoadingGet = viewModelIsCloudDownloadLoading.get();
                }
                if((dirtyFlags & 0x190L) != 0) {
                    if(viewModelIsCloudDownloadLoadingGet) {
                            dirtyFlags |= 0x4000L;
                    }
                    else {
                            dirtyFlags |= 0x2000L;
                    }
                }
                viewModelIsCloudDownloadLoadingDrawable = ((viewModelIsCloudDownloadLoadingGet) ? (AppCompatResources.getDrawable(landDownloadBtn.getContext(), R.drawable.player_ic_download_loading)) : (AppCompatResources.getDrawable(landDownloadBtn.getContext(), R.drawable.player_ic_play_cloud_download)));
            }
            if ((dirtyFlags & 0x1a0L) != 0) {
                if (viewModel != null) {
                    // read viewModel.audioBtnVisibility
                    viewModelAudioBtnVisibility = viewModel.audioBtnVisibility;
                }
                updateRegistration(5, viewModelAudioBtnVisibility);
                viewModelAudioBtnVisibilityGet = ViewDataBinding.safeUnbox(viewModelAudioBtnVisibility != null ? viewModelAudioBtnVisibility.get() : null);
            }
            if ((dirtyFlags & 0x1c0L) != 0) {
                if (viewModel != null) {
                    // read viewModel.quanBtnLandVisibility
                    viewModelQuanBtnLandVisibility = viewModel.quanBtnLandVisibility;
                }
                updateRegistration(6, viewModelQuanBtnLandVisibility);
                viewModelQuanBtnLandVisibilityGet = ViewDataBinding.safeUnbox(viewModelQuanBtnLandVisibility != null ? viewModelQuanBtnLandVisibility.get() : null);
            }
        }

        // Each view update runs under the same mask that computed its value, so a view is touched
        // only when one of its inputs, or bit 7 or 8, is set.
        if ((dirtyFlags & 0x180L) != 0) {
            ViewAdapter.onClickCommand(this.btn2eyeShowMode, viewModelBtnLand2EyeShowModeClickCommand, false);
        }
        if ((dirtyFlags & 0x182L) != 0) {
            this.btn2eyeShowMode.setVisibility(viewModelBtn2eyeVisibilityGet);
        }
        if ((dirtyFlags & 0x184L) != 0) {
            // The two-eye control is a Button, so its drawable goes to the background, while the
            // ImageViews below take theirs through setImageDrawable.
            ViewBindingAdapter.setBackground(this.btn2eyeShowMode, viewModelShowMode2EyeDrawable);
        }
        if ((dirtyFlags & 0x190L) != 0) {
            ImageViewBindingAdapter.setImageDrawable(this.landDownloadBtn, viewModelIsCloudDownloadLoadingDrawable);
        }
        if ((dirtyFlags & 0x181L) != 0) {
            this.landDownloadBtn.setVisibility(viewModelCloudDownloadVisibilityGet);
        }
        if ((dirtyFlags & 0x180L) != 0) {
            ViewAdapter.onClickCommand(this.landDownloadBtn, viewModelDownloadOnClickCommand, false);
        }
        // For example, after only isAudioMute.set(true) the flags are 0x8. Only mask 0x188
        // matches, so the mute_off image is set, while 0x1a0 and 0x180 do not match and leave the
        // audio button's visibility and click command untouched.
        if ((dirtyFlags & 0x188L) != 0) {
            ImageViewBindingAdapter.setImageDrawable(this.landPlayAudioBtn, viewModelIsAudioMuteDrawable);
        }
        if ((dirtyFlags & 0x1a0L) != 0) {
            this.landPlayAudioBtn.setVisibility(viewModelAudioBtnVisibilityGet);
        }
        if ((dirtyFlags & 0x180L) != 0) {
            ViewAdapter.onClickCommand(this.landPlayAudioBtn, viewModelAudioOnClickCommand, false);
        }
        // Mask 0x1c0 is the only update for landQuanBtn, which receives no image or click command
        // from this binding.
        if ((dirtyFlags & 0x1c0L) != 0) {
            this.landQuanBtn.setVisibility(viewModelQuanBtnLandVisibilityGet);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.cloudDownloadVisibility
        flag 1 (0x2L): viewModel.btn2eyeVisibility
        flag 2 (0x4L): viewModel.showMode2Eye
        flag 3 (0x8L): viewModel.isAudioMute
        flag 4 (0x10L): viewModel.isCloudDownloadLoading
        flag 5 (0x20L): viewModel.audioBtnVisibility
        flag 6 (0x40L): viewModel.quanBtnLandVisibility
        flag 7 (0x80L): viewModel
        flag 8 (0x100L): null
        flag 9 (0x200L): player_ic_ctrl_bar_top_mute_on
        flag 10 (0x400L): player_ic_ctrl_bar_top_mute_off
        flag 11 (0x800L): player_ic_land_bar_show_mode_2
        flag 12 (0x1000L): player_ic_land_bar_show_mode_1
        flag 13 (0x2000L): player_ic_play_cloud_download
        flag 14 (0x4000L): player_ic_download_loading
    flag mapping end*/
}
