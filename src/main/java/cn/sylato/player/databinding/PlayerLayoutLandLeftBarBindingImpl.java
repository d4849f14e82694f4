/*
 * Keeps six buttons and the LinearLayout root of the landscape left bar in step with a
 * LiveSingleFragmentViewModel. setViewModel and the onChange helpers behind onFieldChange only OR
 * bits into mDirtyFlags and request a rebind. executeBindings later takes and clears those bits
 * under the lock, re-registers each observable it reads, and recomputes backgrounds, one
 * visibility and the click commands only for the groups whose bits are set. Local bits above 0x100
 * carry intermediate choices between its steps: landscape or not, PTZ supported or not, and
 * sound-touch type zero or not. mDirtyFlags is the only state shared across callers, and every
 * access to it is guarded by synchronized(this).
 */
package cn.sylato.player.databinding;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ViewBindingAdapter;
import androidx.lifecycle.LiveData;

import cn.sylato.mvvm.binding.command.BindingCommand;
import cn.sylato.mvvm.binding.viewadapter.view.ViewAdapter;
import cn.sylato.player.BR;
import cn.sylato.player.R;
import cn.sylato.player.viewmodel.LiveSingleFragmentViewModel;

public class PlayerLayoutLandLeftBarBindingImpl extends PlayerLayoutLandLeftBarBinding  {

    /**
     * Both are null: the layout has no included layouts and no views located only by id, so
     * mapBindings finds all seven views through their binding tags.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }

    public PlayerLayoutLandLeftBarBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings returns an array of seven views indexed by binding tag, and index 0 is the
        // root LinearLayout.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private PlayerLayoutLandLeftBarBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 7
            , (android.widget.Button) bindings[6]
            , (android.widget.Button) bindings[4]
            , (android.widget.Button) bindings[5]
            , (android.widget.Button) bindings[3]
            , (android.widget.Button) bindings[1]
            , (android.widget.Button) bindings[2]
            , (android.widget.LinearLayout) bindings[0]
            );
        // Clears the tags mapBindings used to locate each view, now that the views are held in
        // fields.
        this.btn2eyeShowMode.setTag(null);
        this.btnAudio.setTag(null);
        this.btnPtz.setTag(null);
        this.btnSoundtouch.setTag(null);
        this.btnSwitchCamera.setTag(null);
        this.btnSwitchMonitor.setTag(null);
        this.llLandLeft.setTag(null);
        setRootTag(root);
        // Schedules the first full bind, so the views are filled before the view model is ever
        // set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces the flags with only 0x100, and does not OR it in. Every group mask in
                // executeBindings (0x180, 0x184, 0x188, 0x190, 0x1a1, 0x1c0, 0x182) contains that
                // bit, so the next pass recomputes everything. This also overwrites the all-ones
                // starting value of mDirtyFlags.
                mDirtyFlags = 0x100L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Pending while any bit is set. executeBindings resets the flags to zero at its start.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // viewModel is the only variable this layout knows. Any other id leaves the state
        // untouched and returns false.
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
        // Bit 0x80 is in every group mask, so a new view model, null included, recomputes every
        // binding and re-registers every observable. A null view model makes every value read as
        // its default: 0, false or null.
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot number given to updateRegistration or
        // updateLiveDataRegistration in executeBindings, and each case sets bit 1<<slot. For
        // example, slot 5 (isLand) sets 0x20. An unknown slot returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelSoundtouchRlVisibility((androidx.lifecycle.MutableLiveData<java.lang.Integer>) object, fieldId);
            case 1 :
                return onChangeViewModelIsLandPtzOn((androidx.databinding.ObservableBoolean) object, fieldId);
            case 2 :
                return onChangeViewModelSoundTouchType((androidx.databinding.ObservableInt) object, fieldId);
            case 3 :
                return onChangeViewModelIsMute((androidx.databinding.ObservableField<java.lang.Boolean>) object, fieldId);
            case 4 :
                return onChangeViewModelIsLandMonitorOn((androidx.databinding.ObservableBoolean) object, fieldId);
            case 5 :
                return onChangeViewModelIsLand((androidx.databinding.ObservableBoolean) object, fieldId);
            case 6 :
                return onChangeViewModelShowMode2Eye((androidx.databinding.ObservableInt) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelSoundtouchRlVisibility(androidx.lifecycle.MutableLiveData<java.lang.Integer> ViewModelSoundtouchRlVisibility, int fieldId) {
        // Only a whole-object change (BR._all) marks the field dirty. A change reported with a
        // specific property id is ignored and returns false; the other helpers below follow the
        // same rule.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelIsLandPtzOn(androidx.databinding.ObservableBoolean ViewModelIsLandPtzOn, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelSoundTouchType(androidx.databinding.ObservableInt ViewModelSoundTouchType, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelIsMute(androidx.databinding.ObservableField<java.lang.Boolean> ViewModelIsMute, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelIsLandMonitorOn(androidx.databinding.ObservableBoolean ViewModelIsLandMonitorOn, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelIsLand(androidx.databinding.ObservableBoolean ViewModelIsLand, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelShowMode2Eye(androidx.databinding.ObservableInt ViewModelShowMode2Eye, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        // Taking and clearing the flags under the lock means that a change arriving during this
        // pass sets fresh bits, which cause another pass.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        LiveSingleFragmentViewModel viewModel = mViewModel;
        int viewModelSoundTouchTypeGet = 0;
        boolean viewModelSoundTouchTypeIsZero = false;
        boolean viewModelIsLandGet = false;
        boolean viewModelSupportPtz = false;
        BindingCommand viewModelBtnSwitchCameraClickCommand = null;
        BindingCommand viewModelAudioBtnClickCommand = null;
        BindingCommand viewModelBtnLand2EyeShowModeClickCommand = null;
        BindingCommand viewModelBtnLandMonitorClickCommand = null;
        BindingCommand viewModelSoundBtnClickCommand = null;
        BindingCommand viewModelBtnLandPtzClickCommand = null;
        Drawable muteDrawable = null;
        Drawable monitorDrawable = null;
        Drawable showModeDrawable = null;
        // 0x1ff covers bits 0 to 8, that is, any observed field, the view model or a full rebind.
        // Each inner mask is 0x180 plus the bit of the field it reads.
        if ((dirtyFlags & 0x1ffL) != 0) {
            // The six click commands are plain fields. They are reread only when the view model is
            // set or on a full rebind, not when an observed field changes.
            if ((dirtyFlags & 0x180L) != 0) {
                if (viewModel != null) {
                    viewModelBtnSwitchCameraClickCommand = viewModel.btnSwitchCameraClickCommand;
                    viewModelAudioBtnClickCommand = viewModel.audioBtnClickCommand;
                    viewModelBtnLand2EyeShowModeClickCommand = viewModel.btnLand2EyeShowModeClickCommand;
                    viewModelBtnLandMonitorClickCommand = viewModel.btnLandMonitorClickCommand;
                    viewModelSoundBtnClickCommand = viewModel.soundBtnClickCommand;
                    viewModelBtnLandPtzClickCommand = viewModel.btnLandPtzClickCommand;
                }
            }
            if ((dirtyFlags & 0x184L) != 0) {
                ObservableInt viewModelSoundTouchType = viewModel != null ? viewModel.soundTouchType : null;
                // Registering on every pass moves the listener to the current object, or drops it
                // when that object is null. The slot number must match the case in onFieldChange.
                updateRegistration(2, viewModelSoundTouchType);
                if (viewModelSoundTouchType != null) {
                    viewModelSoundTouchTypeGet = viewModelSoundTouchType.get();
                }
                // With no view model, or a null field, the type reads as 0, which selects the
                // default sound-touch drawable further down.
                viewModelSoundTouchTypeIsZero = viewModelSoundTouchTypeGet == 0;
                if ((dirtyFlags & 0x184L) != 0) {
                    if (viewModelSoundTouchTypeIsZero) {
                        // 0x400000 marks type zero. 0x200000 sends a non-zero type to the block
                        // that chooses between the two other sound-touch drawables.
                        dirtyFlags |= 0x400000L;
                    } else {
                        dirtyFlags |= 0x200000L;
                    }
                }
            }
            if ((dirtyFlags & 0x188L) != 0) {
                ObservableField<Boolean> viewModelIsMute = viewModel != null ? viewModel.isMute : null;
                updateRegistration(3, viewModelIsMute);
                // safeUnbox turns a null Boolean into false. true selects
                // player_ic_ctrl_bar_top_mute_off, and false or missing selects
                // player_ic_ctrl_bar_top_mute_on.
                boolean viewModelIsMuteGet = ViewDataBinding.safeUnbox(viewModelIsMute != null ? (Boolean) viewModelIsMute.get() : null);
                if ((dirtyFlags & 0x188L) != 0) {
                    dirtyFlags |= viewModelIsMuteGet ? 0x100000L : 0x80000L;
                }
                muteDrawable = AppCompatResources.getDrawable(this.btnAudio.getContext(),
                        viewModelIsMuteGet ? R.drawable.player_ic_ctrl_bar_top_mute_off : R.drawable.player_ic_ctrl_bar_top_mute_on);
            }
            if ((dirtyFlags & 0x190L) != 0) {
                ObservableBoolean viewModelIsLandMonitorOn = viewModel != null ? viewModel.isLandMonitorOn : null;
                updateRegistration(4, viewModelIsLandMonitorOn);
                // A null field counts as off. On selects video_btn_ctrlcar_selected, off selects
                // player_ic_land_bar_monitor_off.
                boolean viewModelIsLandMonitorOnGet = viewModelIsLandMonitorOn != null && viewModelIsLandMonitorOn.get();
                if ((dirtyFlags & 0x190L) != 0) {
                    dirtyFlags |= viewModelIsLandMonitorOnGet ? 0x1000L : 0x800L;
                }
                monitorDrawable = AppCompatResources.getDrawable(this.btnSwitchMonitor.getContext(),
                        viewModelIsLandMonitorOnGet ? R.drawable.video_btn_ctrlcar_selected : R.drawable.player_ic_land_bar_monitor_off);
            }
            if ((dirtyFlags & 0x1a1L) != 0) {
                ObservableBoolean viewModelIsLand = viewModel != null ? viewModel.isLand : null;
                updateRegistration(5, viewModelIsLand);
                if (viewModelIsLand != null) {
                    viewModelIsLandGet = viewModelIsLand.get();
                }
                if ((dirtyFlags & 0x1a1L) != 0) {
                    // Landscape sets 0x1000000, which is what makes soundtouchRlVisibility get
                    // read and observed below. Portrait sets 0x800000 and leaves that LiveData
                    // unread.
                    if (viewModelIsLandGet) {
                        dirtyFlags |= 0x1000000L;
                    } else {
                        dirtyFlags |= 0x800000L;
                    }
                }
            }
            if ((dirtyFlags & 0x1c0L) != 0) {
                ObservableInt viewModelShowMode2Eye = viewModel != null ? viewModel.showMode2Eye : null;
                updateRegistration(6, viewModelShowMode2Eye);
                // Only the exact value 6 selects player_ic_land_bar_show_mode_1. Any other value,
                // or a null field, selects player_ic_land_bar_show_mode_2.
                boolean viewModelShowMode2EyeIs6 = viewModelShowMode2Eye != null && viewModelShowMode2Eye.get() == 6;
                if ((dirtyFlags & 0x1c0L) != 0) {
                    dirtyFlags |= viewModelShowMode2EyeIs6 ? 0x4000000L : 0x2000000L;
                }
                showModeDrawable = AppCompatResources.getDrawable(this.btn2eyeShowMode.getContext(),
                        viewModelShowMode2EyeIs6 ? R.drawable.player_ic_land_bar_show_mode_1 : R.drawable.player_ic_land_bar_show_mode_2);
            }
            if ((dirtyFlags & 0x182L) != 0) {
                if (viewModel != null) {
                    // isSupportPtz is a method call with no observable behind it, so its result is
                    // refreshed only when bit 0x2, the view model bit or the full-rebind bit is
                    // dirty. The result sets 0x4000 or 0x2000, which decides which PTZ drawable
                    // gets built below.
                    viewModelSupportPtz = viewModel.isSupportPtz();
                }
                if ((dirtyFlags & 0x182L) != 0) {
                    if (viewModelSupportPtz) {
                        dirtyFlags |= 0x4000L;
                    } else {
                        dirtyFlags |= 0x2000L;
                    }
                }
            }
        }
        Integer viewModelSoundtouchRlVisibilityGetValue = null;
        // Runs only in landscape. Slot 0 ties later updates to
        // onChangeViewModelSoundtouchRlVisibility, and getValue may be null if nothing has been
        // set yet.
        if ((dirtyFlags & 0x1000000L) != 0) {
            LiveData<Integer> viewModelSoundtouchRlVisibility = viewModel != null ? viewModel.soundtouchRlVisibility : null;
            updateLiveDataRegistration(0, viewModelSoundtouchRlVisibility);
            if (viewModelSoundtouchRlVisibility != null) {
                viewModelSoundtouchRlVisibilityGetValue = viewModelSoundtouchRlVisibility.getValue();
            }
        }
        Drawable ptzFocusDrawable = null;
        Drawable ptzLandscapeDrawable = null;
        // Entered only when the 0x182 group set 0x2000 or 0x4000, so isLandPtzOn is registered
        // only in a pass that recomputed that group. Example: supported and on builds
        // video_btn_ptz_selected; not supported and off builds
        // player_ic_ctrl_bar_bottom_focus_off.
        if ((dirtyFlags & 0x6000L) != 0) {
            ObservableBoolean viewModelIsLandPtzOn = viewModel != null ? viewModel.isLandPtzOn : null;
            updateRegistration(1, viewModelIsLandPtzOn);
            boolean viewModelIsLandPtzOnGet = viewModelIsLandPtzOn != null && viewModelIsLandPtzOn.get();
            if ((dirtyFlags & 0x2000L) != 0) {
                dirtyFlags |= viewModelIsLandPtzOnGet ? 0x400L : 0x200L;
            }
            if ((dirtyFlags & 0x4000L) != 0) {
                dirtyFlags |= viewModelIsLandPtzOnGet ? 0x10000L : 0x8000L;
            }
            if ((dirtyFlags & 0x2000L) != 0) {
                ptzFocusDrawable = AppCompatResources.getDrawable(this.btnPtz.getContext(),
                        viewModelIsLandPtzOnGet ? R.drawable.player_ic_ctrl_bar_bottom_focus_on : R.drawable.player_ic_ctrl_bar_bottom_focus_off);
            }
            if ((dirtyFlags & 0x4000L) != 0) {
                ptzLandscapeDrawable = AppCompatResources.getDrawable(this.btnPtz.getContext(),
                        viewModelIsLandPtzOnGet ? R.drawable.video_btn_ptz_selected : R.drawable.video_btn_ptz_landscape);
            }
        }
        Drawable soundTouchTypeDrawable = null;
        if ((dirtyFlags & 0x200000L) != 0) {
            // Only reached for a non-zero type. Type 1 gives player_ic_ctrl_bar_top_dashu, and 2
            // or any other non-zero value gives player_ic_ctrl_bar_top_luoli.
            boolean viewModelSoundTouchTypeIsOne = viewModelSoundTouchTypeGet == 1;
            if ((dirtyFlags & 0x200000L) != 0) {
                dirtyFlags |= viewModelSoundTouchTypeIsOne ? 0x40000L : 0x20000L;
            }
            soundTouchTypeDrawable = AppCompatResources.getDrawable(this.btnSoundtouch.getContext(),
                    viewModelSoundTouchTypeIsOne ? R.drawable.player_ic_ctrl_bar_top_dashu : R.drawable.player_ic_ctrl_bar_top_luoli);
        }
        Drawable ptzDrawable = null;
        if ((dirtyFlags & 0x182L) != 0) {
            // Only one of the two PTZ drawables was built, and the same viewModelSupportPtz value
            // that chose it selects it here.
            ptzDrawable = viewModelSupportPtz ? ptzLandscapeDrawable : ptzFocusDrawable;
        }
        Drawable soundTouchDrawable = null;
        if ((dirtyFlags & 0x184L) != 0) {
            // Type zero loads player_ic_ctrl_bar_top_bianshengqi here. soundTouchTypeDrawable
            // stays null in that case, because 0x200000 was never set.
            soundTouchDrawable = viewModelSoundTouchTypeIsZero
                    ? AppCompatResources.getDrawable(this.btnSoundtouch.getContext(), R.drawable.player_ic_ctrl_bar_top_bianshengqi)
                    : soundTouchTypeDrawable;
        }
        int soundtouchVisibility = 0;
        // Example: in portrait the value is View.GONE. In landscape it is the LiveData value, and
        // safeUnbox maps a null value to 0, which is View.VISIBLE.
        if ((dirtyFlags & 0x1a1L) != 0) {
            // visible only in landscape, then as the view model asks
            soundtouchVisibility = ViewDataBinding.safeUnbox(viewModelIsLandGet ? viewModelSoundtouchRlVisibilityGetValue : Integer.valueOf(View.GONE));
        }
        // Each view is written only when its group was dirty, so buttons whose inputs did not
        // change keep their current state.
        if ((dirtyFlags & 0x1c0L) != 0) {
            ViewBindingAdapter.setBackground(this.btn2eyeShowMode, showModeDrawable);
        }
        if ((dirtyFlags & 0x180L) != 0) {
            // All six buttons get their commands together whenever the view model or full-rebind
            // bit is set. With a null view model each button receives a null command.
            ViewAdapter.onClickCommand(this.btn2eyeShowMode, viewModelBtnLand2EyeShowModeClickCommand, false);
            ViewAdapter.onClickCommand(this.btnAudio, viewModelAudioBtnClickCommand, false);
            ViewAdapter.onClickCommand(this.btnPtz, viewModelBtnLandPtzClickCommand, false);
            ViewAdapter.onClickCommand(this.btnSoundtouch, viewModelSoundBtnClickCommand, false);
            ViewAdapter.onClickCommand(this.btnSwitchCamera, viewModelBtnSwitchCameraClickCommand, false);
            ViewAdapter.onClickCommand(this.btnSwitchMonitor, viewModelBtnLandMonitorClickCommand, false);
        }
        if ((dirtyFlags & 0x188L) != 0) {
            ViewBindingAdapter.setBackground(this.btnAudio, muteDrawable);
        }
        if ((dirtyFlags & 0x182L) != 0) {
            ViewBindingAdapter.setBackground(this.btnPtz, ptzDrawable);
        }
        // Visibility uses the 0x1a1 mask, so a change to either isLand or soundtouchRlVisibility
        // reapplies it.
        if ((dirtyFlags & 0x1a1L) != 0) {
            this.btnSoundtouch.setVisibility(soundtouchVisibility);
        }
        if ((dirtyFlags & 0x184L) != 0) {
            ViewBindingAdapter.setBackground(this.btnSoundtouch, soundTouchDrawable);
        }
        if ((dirtyFlags & 0x190L) != 0) {
            ViewBindingAdapter.setBackground(this.btnSwitchMonitor, monitorDrawable);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.soundtouchRlVisibility
        flag 1 (0x2L): viewModel.isLandPtzOn
        flag 2 (0x4L): viewModel.soundTouchType
        flag 3 (0x8L): viewModel.isMute
        flag 4 (0x10L): viewModel.isLandMonitorOn
        flag 5 (0x20L): viewModel.isLand
        flag 6 (0x40L): viewModel.showMode2Eye
        flag 7 (0x80L): viewModel
        flag 8 (0x100L): null
    flag mapping end*/
}
