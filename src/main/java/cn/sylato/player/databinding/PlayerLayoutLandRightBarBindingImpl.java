/*
 * Binds a landscape right-side control bar to a LiveSingleFragmentViewModel. Seven views are
 * looked up once, and executeBindings then pushes click and touch commands and state-dependent
 * background drawables onto them. Setting the view model, calling invalidateAll, or a change in
 * one of four observed fields (isCameraFront, streamTypeBtn, isLiveQuality4K, isTalk) ORs a bit
 * into mDirtyFlags and requests a rebind. executeBindings takes and clears those bits under the
 * object lock and redoes only the work whose mask matches them. The quality button background
 * comes from a chain of streamTypeBtn comparisons, and the 4K flag is read only when the stream
 * type is 2.
 */
package cn.sylato.player.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ViewBindingAdapter;

import cn.sylato.mvvm.binding.command.BindingCommand;
import cn.sylato.mvvm.binding.viewadapter.view.ViewAdapter;
import cn.sylato.player.BR;
import cn.sylato.player.R;
import cn.sylato.player.viewmodel.LiveSingleFragmentViewModel;

public class PlayerLayoutLandRightBarBindingImpl extends PlayerLayoutLandRightBarBinding {

    /**
     * Both lookup tables are null: there are no included layouts and no extra views with ids, so
     * mapBindings resolves only the tagged views counted in the constructor.
     */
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

    /**
     * Maps the seven views under the root (index 0 is the root LinearLayout) and hands them to the
     * private constructor.
     */
    public PlayerLayoutLandRightBarBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private PlayerLayoutLandRightBarBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 4 is the number of observable local fields and matches ids 0 to 3 used by
        // updateRegistration and onFieldChange. Each array index picks one specific view, e.g.
        // index 5 is btnSwitchCamera and index 4 is the Button used for quality.
        super(bindingComponent, root, 4
            , (android.widget.ImageView) bindings[5]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.LinearLayout) bindings[0]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.Button) bindings[4]
            , (android.widget.ImageView) bindings[2]
            );
        // The tags were needed only to locate the views during mapping, so they are cleared,
        // leaving each view's tag slot free.
        this.btnSwitchCamera.setTag(null);
        this.ivLandFullscreen.setTag(null);
        this.landRightLl.setTag(null);
        this.micLandImg.setTag(null);
        this.photoLandImg.setTag(null);
        this.qualityLandImg.setTag(null);
        this.recLandImg.setTag(null);
        // setRootTag links the root back to this binding, and invalidateAll then schedules the
        // first full bind.
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Sets rather than ORs 0x20, because 0x20 lies inside every mask tested in executeBindings
     * (0x30, 0x31, 0x36, 0x38). Any pending partial bits are therefore redundant.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    /**
     * Any bit left means executeBindings still has work; bits are cleared only when
     * executeBindings takes its snapshot.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only BR.viewModel is accepted, and any other id returns false so the caller knows this
     * layout has no such variable. An object of the wrong type fails the cast with
     * ClassCastException.
     */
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

    /**
     * Bit 0x10 is in every mask tested at the top of executeBindings, so a new view model (or
     * null) refreshes all commands and backgrounds and re-registers the observables it reads.
     */
    @Override
    public void setViewModel(@Nullable cn.sylato.player.viewmodel.LiveSingleFragmentViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    /**
     * Called when a registered observable changes. localFieldId is the id it was registered under
     * (0 isCameraFront, 1 streamTypeBtn, 2 isLiveQuality4K, 3 isTalk). Returning true asks for a
     * rebind; unknown ids return false.
     */
    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelIsCameraFront((androidx.databinding.ObservableField<java.lang.Boolean>) object, fieldId);
            case 1 :
                return onChangeViewModelStreamTypeBtn((androidx.databinding.ObservableField<java.lang.Integer>) object, fieldId);
            case 2 :
                return onChangeViewModelIsLiveQuality4K((androidx.databinding.ObservableBoolean) object, fieldId);
            case 3 :
                return onChangeViewModelIsTalk((androidx.databinding.ObservableField<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    /**
     * Only a whole-object change (BR._all) marks bit 0x1, and property-specific change ids are
     * ignored. The three handlers below follow the same pattern with bits 0x2, 0x4 and 0x8.
     */
    private boolean onChangeViewModelIsCameraFront(androidx.databinding.ObservableField<java.lang.Boolean> ViewModelIsCameraFront, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelStreamTypeBtn(androidx.databinding.ObservableField<java.lang.Integer> ViewModelStreamTypeBtn, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelIsLiveQuality4K(androidx.databinding.ObservableBoolean ViewModelIsLiveQuality4K, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelIsTalk(androidx.databinding.ObservableField<java.lang.Boolean> ViewModelIsTalk, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // Snapshot and clear happen under the same lock the setters use. A change arriving while
        // views are being updated therefore sets a fresh bit and triggers another pass instead of
        // being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The view model is read once. A null view model leaves every command null and every
        // observable value at its unboxed default (false or 0).
        LiveSingleFragmentViewModel viewModel = mViewModel;
        BindingCommand viewModelBtnSwitchCameraClickCommand = null;
        BindingCommand viewModelFullBtnClickCommand = null;
        BindingCommand viewModelMicBtnClickCommand = null;
        BindingCommand viewModelQualityBtnClickCommand = null;
        BindingCommand viewModelPhotoBtnClickCommand = null;
        BindingCommand viewModelRecBtnClickCommand = null;
        BindingCommand<View> viewModelMicBtnTouchCommand = null;
        ObservableField<Boolean> viewModelIsCameraFront = null;
        ObservableField<Boolean> viewModelIsTalk = null;
        ObservableField<Integer> viewModelStreamTypeBtn = null;
        ObservableBoolean viewModelIsLiveQuality4K = null;
        Integer viewModelStreamTypeBtnGet = null;
        int viewModelStreamTypeBtnValue = 0;
        boolean viewModelIsCameraFrontValue = false;
        boolean viewModelIsTalkValue = false;
        boolean viewModelIsLiveQuality4KValue = false;
        boolean viewModelStreamTypeBtnEQuals255 = false;
        boolean viewModelStreamTypeBtnEQuals0 = false;
        boolean viewModelStreamTypeBtnEQuals1 = false;
        boolean viewModelStreamTypeBtnEQuals2 = false;
        Drawable btnSwitchCameraBackground = null;
        Drawable micLandImgBackground = null;
        Drawable qualityLandImg4KBackground = null;
        Drawable qualityLandImgEQuals2Background = null;
        Drawable qualityLandImgEQuals1Background = null;
        Drawable qualityLandImgEQuals0Background = null;
        Drawable qualityLandImgBackground = null;

        // 0x3f covers the four field bits, the view-model bit and the invalidate bit. Only the
        // high branch bits are tested outside this block, and those are set inside it.
        if ((dirtyFlags & 0x3fL) != 0) {

                // Commands are plain fields, not observables, so they are re-read only when the
                // view model is replaced or everything is invalidated.
                if ((dirtyFlags & 0x30L) != 0) {
                        if (viewModel != null) {
                            // read viewModel.btnSwitchCameraClickCommand
                            viewModelBtnSwitchCameraClickCommand = viewModel.btnSwitchCameraClickCommand;
                            // read viewModel.fullBtnClickCommand
                            viewModelFullBtnClickCommand = viewModel.fullBtnClickCommand;
                            // read viewModel.micBtnClickCommand
                            viewModelMicBtnClickCommand = viewModel.micBtnClickCommand;
                            // read viewModel.qualityBtnClickCommand
                            viewModelQualityBtnClickCommand = viewModel.qualityBtnClickCommand;
                            // read viewModel.photoBtnClickCommand
                            viewModelPhotoBtnClickCommand = viewModel.photoBtnClickCommand;
                            // read viewModel.recBtnClickCommand
                            viewModelRecBtnClickCommand = viewModel.recBtnClickCommand;
                            // read viewModel.micBtnTouchCommand
                            viewModelMicBtnTouchCommand = viewModel.micBtnTouchCommand;
                        }
                }
                // safeUnbox turns a null field or a null value into false, so with no view model
                // the back-camera drawable is chosen.
                if ((dirtyFlags & 0x31L) != 0) {

                            if (viewModel != null) {
                                // read viewModel.isCameraFront
                                viewModelIsCameraFront = viewModel.isCameraFront;
                            }
                            // Registering under id 0 routes this ObservableField's changes to
                            // onFieldChange case 0. Passing null (no view model) drops any earlier
                            // registration for that id.
                            updateRegistration(0, viewModelIsCameraFront);

                            viewModelIsCameraFrontValue = ViewDataBinding.safeUnbox(viewModelIsCameraFront != null ? viewModelIsCameraFront.get() : null);
                        if((dirtyFlags & 0x31L) != 0) {
                            if(viewModelIsCameraFrontValue) {
                                    dirtyFlags |= 0x8000L;
                            }
                            else {
                                    dirtyFlags |= 0x4000L;
                            }
                        }

                        // read safeUnbox(viewModel.isCameraFront.get()) ? player_ic_land_bar_camera_front : player_ic_land_bar_camera_back
                        btnSwitchCameraBackground = AppCompatResources.getDrawable(btnSwitchCamera.getContext(), viewModelIsCameraFrontValue ? R.drawable.player_ic_land_bar_camera_front : R.drawable.player_ic_land_bar_camera_back);
                }
                // The 0x36 mask includes bit 0x4, so a 4K change also restarts this comparison
                // chain. 255 is tested first: a match (bit 0x800) means the auto drawable wins and
                // none of the 0, 1, 2 tests run, while a miss sets bit 0x400 to start them.
                if ((dirtyFlags & 0x36L) != 0) {

                            if (viewModel != null) {
                                // read viewModel.streamTypeBtn
                                viewModelStreamTypeBtn = viewModel.streamTypeBtn;
                            }
                            updateRegistration(1, viewModelStreamTypeBtn);

                            if (viewModelStreamTypeBtn != null) {
                                // read viewModel.streamTypeBtn.get()
                                viewModelStreamTypeBtnGet = viewModelStreamTypeBtn.get();
                            }

                            // A missing field or a null Integer unboxes to 0, which leads to the
                            // value-0 drawable.
                            viewModelStreamTypeBtnValue = ViewDataBinding.safeUnbox(viewModelStreamTypeBtnGet);

                            viewModelStreamTypeBtnEQuals255 = viewModelStreamTypeBtnValue == 255;
                        if((dirtyFlags & 0x36L) != 0) {
                            if(viewModelStreamTypeBtnEQuals255) {
                                    dirtyFlags |= 0x800L;
                            }
                            else {
                                    dirtyFlags |= 0x400L;
                            }
                        }
                }
                // Microphone state: isTalk true shows the selected speak drawable, while false or
                // null shows the plain landscape one.
                if ((dirtyFlags & 0x38L) != 0) {

                        if (viewModel != null) {
                            // read viewModel.isTalk
                            viewModelIsTalk = viewModel.isTalk;
                        }
                        updateRegistration(3, viewModelIsTalk);

                        viewModelIsTalkValue = ViewDataBinding.safeUnbox(viewModelIsTalk != null ? viewModelIsTalk.get() : null);
                    if((dirtyFlags & 0x38L) != 0) {
                        if(viewModelIsTalkValue) {
                                dirtyFlags |= 0x200L;
                        }
                        else {
                                dirtyFlags |= 0x100L;
                        }
                    }

                    // read safeUnbox(viewModel.isTalk.get()) ? video_btn_speak_selected : video_btn_speak_landscape
                    micLandImgBackground = AppCompatResources.getDrawable(micLandImg.getContext(), viewModelIsTalkValue ? R.drawable.video_btn_speak_selected : R.drawable.video_btn_speak_landscape);
                }
        }
        // Second link, reached only when the value was not 255. A value of 0 sets 0x80000, and
        // anything else sets 0x40000 to continue.
        if ((dirtyFlags & 0x400L) != 0) {

                if (viewModel != null) {
                    // read viewModel.streamTypeBtn
                    viewModelStreamTypeBtn = viewModel.streamTypeBtn;
                }
                updateRegistration(1, viewModelStreamTypeBtn);

                if (viewModelStreamTypeBtn != null) {
                    // read viewModel.streamTypeBtn.get()
                    viewModelStreamTypeBtnGet = viewModelStreamTypeBtn.get();
                }

                viewModelStreamTypeBtnValue = ViewDataBinding.safeUnbox(viewModelStreamTypeBtnGet);

                viewModelStreamTypeBtnEQuals0 = viewModelStreamTypeBtnValue == 0;
            if((dirtyFlags & 0x400L) != 0) {
                if(viewModelStreamTypeBtnEQuals0) {
                        dirtyFlags |= 0x80000L;
                }
                else {
                        dirtyFlags |= 0x40000L;
                }
            }
        }
        // Third link re-reads the field, falling back to the value from the previous read if the
        // field is null. A value of 1 sets 0x20000, and anything else sets 0x10000.
        if ((dirtyFlags & 0x40000L) != 0) {

                if (viewModel != null) {
                    // read viewModel.streamTypeBtn
                    viewModelStreamTypeBtn = viewModel.streamTypeBtn;
                }
                updateRegistration(1, viewModelStreamTypeBtn);

                viewModelStreamTypeBtnValue = ViewDataBinding.safeUnbox(viewModelStreamTypeBtn != null ? viewModelStreamTypeBtn.get() : viewModelStreamTypeBtnGet);

                viewModelStreamTypeBtnEQuals1 = viewModelStreamTypeBtnValue == 1;
            if((dirtyFlags & 0x40000L) != 0) {
                if(viewModelStreamTypeBtnEQuals1) {
                        dirtyFlags |= 0x20000L;
                }
                else {
                        dirtyFlags |= 0x10000L;
                }
            }
        }
        // Fourth link reuses the value just computed. Only a value of 2 sets 0x80, so only stream
        // type 2 goes on to read the 4K flag.
        if ((dirtyFlags & 0x10000L) != 0) {

                viewModelStreamTypeBtnEQuals2 = viewModelStreamTypeBtnValue == 2;
            if((dirtyFlags & 0x10000L) != 0) {
                if(viewModelStreamTypeBtnEQuals2) {
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x40L;
                }
            }
        }
        // Worked case: streamTypeBtn 2 with isLiveQuality4K true takes 0x400, 0x40000, 0x10000 and
        // 0x80, then ends on video_btn_rate_landspace_4k; with the flag false it ends on
        // video_btn_landscape_superhd. isLiveQuality4K is registered under id 2 only along this
        // path.
        if ((dirtyFlags & 0x80L) != 0) {

                if (viewModel != null) {
                    // read viewModel.isLiveQuality4K
                    viewModelIsLiveQuality4K = viewModel.isLiveQuality4K;
                }
                updateRegistration(2, viewModelIsLiveQuality4K);

                if (viewModelIsLiveQuality4K != null) {
                    // read viewModel.isLiveQuality4K.get()
                    viewModelIsLiveQuality4KValue = viewModelIsLiveQuality4K.get();
                }
            if((dirtyFlags & 0x80L) != 0) {
                if(viewModelIsLiveQuality4KValue) {
                        dirtyFlags |= 0x2000L;
                }
                else {
                        dirtyFlags |= 0x1000L;
                }
            }

            // read viewModel.isLiveQuality4K.get() ? video_btn_rate_landspace_4k : video_btn_landscape_superhd
            qualityLandImg4KBackground = AppCompatResources.getDrawable(qualityLandImg.getContext(), viewModelIsLiveQuality4KValue ? R.drawable.video_btn_rate_landspace_4k : R.drawable.video_btn_landscape_superhd);
        }
        // The drawables resolve from the innermost test outward: each step either takes its own
        // drawable or passes on the choice from the step after it. A value outside 0, 1, 2 and
        // 255, e.g. 7, misses every test and ends on video_btn_rate_landscape.
        if ((dirtyFlags & 0x10000L) != 0) {
            // streamTypeBtn == 2 ? 4K/super HD background : video_btn_rate_landscape
            qualityLandImgEQuals2Background = viewModelStreamTypeBtnEQuals2 ? qualityLandImg4KBackground : AppCompatResources.getDrawable(qualityLandImg.getContext(), R.drawable.video_btn_rate_landscape);
        }
        if ((dirtyFlags & 0x40000L) != 0) {
            // streamTypeBtn == 1 ? video_btn_rate_landscape_selected : previous choice
            qualityLandImgEQuals1Background = viewModelStreamTypeBtnEQuals1 ? AppCompatResources.getDrawable(qualityLandImg.getContext(), R.drawable.video_btn_rate_landscape_selected) : qualityLandImgEQuals2Background;
        }
        if ((dirtyFlags & 0x400L) != 0) {
            // streamTypeBtn == 0 ? video_btn_rate_landscape : previous choice
            qualityLandImgEQuals0Background = viewModelStreamTypeBtnEQuals0 ? AppCompatResources.getDrawable(qualityLandImg.getContext(), R.drawable.video_btn_rate_landscape) : qualityLandImgEQuals1Background;
        }
        // Final choice: e.g. 255 gives video_btn_rate_landspace_auto, and the later locals stay
        // null.
        if ((dirtyFlags & 0x36L) != 0) {
            // streamTypeBtn == 255 ? video_btn_rate_landspace_auto : previous choice
            qualityLandImgBackground = viewModelStreamTypeBtnEQuals255 ? AppCompatResources.getDrawable(qualityLandImg.getContext(), R.drawable.video_btn_rate_landspace_auto) : qualityLandImgEQuals0Background;
        }
        // Each background setter runs under the same mask that computed its drawable. An unrelated
        // change, say to isTalk, leaves the other buttons' backgrounds untouched.
        if ((dirtyFlags & 0x31L) != 0) {
            ViewBindingAdapter.setBackground(this.btnSwitchCamera, btnSwitchCameraBackground);
        }
        // micLandImg gets both a touch command and a click command from the view model.
        if ((dirtyFlags & 0x30L) != 0) {
            ViewAdapter.onClickCommand(this.btnSwitchCamera, viewModelBtnSwitchCameraClickCommand, false);
            ViewAdapter.onClickCommand(this.ivLandFullscreen, viewModelFullBtnClickCommand, false);
            ViewAdapter.setOnTouchListener(this.micLandImg, viewModelMicBtnTouchCommand);
            ViewAdapter.onClickCommand(this.micLandImg, viewModelMicBtnClickCommand, false);
            ViewAdapter.onClickCommand(this.photoLandImg, viewModelPhotoBtnClickCommand, false);
            ViewAdapter.onClickCommand(this.qualityLandImg, viewModelQualityBtnClickCommand, false);
            ViewAdapter.onClickCommand(this.recLandImg, viewModelRecBtnClickCommand, false);
        }
        if ((dirtyFlags & 0x38L) != 0) {
            ViewBindingAdapter.setBackground(this.micLandImg, micLandImgBackground);
        }
        // qualityLandImg is the Button, and its background is the result of the stream-type chain.
        if ((dirtyFlags & 0x36L) != 0) {
            ViewBindingAdapter.setBackground(this.qualityLandImg, qualityLandImgBackground);
        }
    }
}
