/*
 * Keeps the reset-password screen and a ResetPasswordViewModel in step in both directions. Eight
 * observable members of the view model are registered in local slots 0–7, and each change sets one
 * bit in mDirtyFlags and requests a rebind. executeBindings takes and clears those bits under the
 * object lock, rereads only the affected values, then writes them to the views in a second phase.
 * Text in the two password fields and the error label flows back through inverse listeners that
 * set the matching ObservableField. The included title bar is a nested binding that is
 * invalidated, checked and executed along with this one.
 */
package cn.sylato.login.databinding;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import cn.sylato.UBell.R;
import cn.sylato.login.BR;
import cn.sylato.login.resetpassword.ResetPasswordViewModel;
import cn.sylato.mvvm.binding.command.BindingCommand;

import com.eldania.uboxpro.databinding.DetailTitleViewBinding;

public class ActivityMvResetPasswordBindingImpl extends ActivityMvResetPasswordBinding  {

    /**
     * Eleven binding slots in all; slot 0, the root, holds the detail_title_view include, whose
     * binding is stored at index 10 of the mapped array.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(11);
        sIncludes.setIncludes(0, 
            new String[] {"detail_title_view"},
            new int[] {10},
            new int[] {R.layout.detail_title_view});
        // No view is located by id alone; every view used here is found through its binding tag
        // during mapping.
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    /**
     * Container around the first password field; its background is chosen from isPasswordValid.
     */
    @NonNull
    private final android.widget.LinearLayout mboundView1;
    /**
     * Error label: its text comes from errText and its colour from isPasswordError, and its own
     * text changes are also written back into errText.
     */
    @NonNull
    private final android.widget.TextView mboundView7;
    /**
     * Label with no text binding; it only receives helpOnClickCommand as its click command.
     */
    @NonNull
    private final android.widget.TextView mboundView9;
    // Inverse Binding Event Handlers
    private InverseBindingListener etResetPasswordandroidTextAttrChanged = new InverseBindingListener() {
        // Runs on each text change in etResetPassword once the watcher is installed in
        // executeBindings, and copies the text into viewModel.password; it does nothing while no
        // view model or no password field is set. That set fires slot 5, so the next rebind pushes
        // the same text back into the field.
        @Override
        public void onChange() {
            // Inverse of viewModel.password.get()
            String textString = TextViewBindingAdapter.getTextString(etResetPassword);
            // The null check and the write below use this one local copy, so both act on the same
            // view model instance.
            ResetPasswordViewModel viewModel = mViewModel;
            if (viewModel != null) {
                ObservableField<String> viewModelPassword = viewModel.password;
                if (viewModelPassword != null) {
                    viewModelPassword.set(textString);
                }
            }
        }
    };
    private InverseBindingListener etResetPassword2androidTextAttrChanged = new InverseBindingListener() {
        // Same round trip as for the first field, but into viewModel.password2, which is watched
        // through slot 2.
        @Override
        public void onChange() {
            // Inverse of viewModel.password2.get()
            String textString = TextViewBindingAdapter.getTextString(etResetPassword2);
            ResetPasswordViewModel viewModel = mViewModel;
            if (viewModel != null) {
                ObservableField<String> viewModelPassword2 = viewModel.password2;
                if (viewModelPassword2 != null) {
                    viewModelPassword2.set(textString);
                }
            }
        }
    };
    private InverseBindingListener mboundView7androidTextAttrChanged = new InverseBindingListener() {
        // The label's text is also written from errText in executeBindings, so both directions of
        // the error text meet in that one field, watched through slot 4.
        @Override
        public void onChange() {
            // Inverse of viewModel.errText.get()
            String textString = TextViewBindingAdapter.getTextString(mboundView7);
            ResetPasswordViewModel viewModel = mViewModel;
            if (viewModel != null) {
                ObservableField<String> viewModelErrText = viewModel.errText;
                if (viewModelErrText != null) {
                    viewModelErrText.set(textString);
                }
            }
        }
    };

    /**
     * mapBindings walks the root view and fills an 11-entry array by binding index; the private
     * constructor then casts each entry to its view type.
     */
    public ActivityMvResetPasswordBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private ActivityMvResetPasswordBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 8 matches the slots 0–7 handled in onFieldChange; indexes 8, 2, 5, 3, 6, 4 and 10 feed
        // the typed fields declared in the parent class, in its constructor's parameter order.
        super(bindingComponent, root, 8
            , (android.widget.Button) bindings[8]
            , (android.widget.EditText) bindings[2]
            , (android.widget.EditText) bindings[5]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.LinearLayout) bindings[4]
            , (DetailTitleViewBinding) bindings[10]
            );
        // The tags that mapBindings used to find each view are cleared once the view is held in a
        // field.
        this.btnFinish.setTag(null);
        this.etResetPassword.setTag(null);
        this.etResetPassword2.setTag(null);
        this.ivEye.setTag(null);
        this.ivEye2.setTag(null);
        this.llUserinfoPassword.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView7 = (android.widget.TextView) bindings[7];
        this.mboundView7.setTag(null);
        this.mboundView9 = (android.widget.TextView) bindings[9];
        this.mboundView9.setTag(null);
        // Makes this binding the container of titleBar; the title bar's own bindings then run from
        // executeBindings through executeBindingsOn.
        setContainedBinding(this.titleBar);
        // Associates this binding with the root view, so the binding can later be looked up from
        // that view.
        setRootTag(root);
        // mDirtyFlags starts as all ones, but this call replaces it with 0x200, so the first
        // executeBindings runs every section, including the one-time text watcher setup.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x200 is the full-refresh bit and is part of every section mask in
                // executeBindings (0x301, 0x302, 0x304, 0x300, 0x310, 0x320, 0x340, 0x380). That
                // single bit therefore forces every value to be reread. Assigning instead of
                // OR-ing drops any narrower bits, which the full refresh covers anyway.
                mDirtyFlags = 0x200L;
        }
        // The nested title bar is invalidated too, so a full refresh reaches both bindings.
        titleBar.invalidateAll();
        // Schedules a pass that will run executeBindings, rather than running it here.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Pending means any dirty bit in this binding or any pending work in the title bar.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (titleBar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Only BR.viewModel is accepted; any other id returns false and leaves all state
        // unchanged.
        boolean variableSet = true;
        if (BR.viewModel == variableId) {
            setViewModel((cn.sylato.login.resetpassword.ResetPasswordViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable cn.sylato.login.resetpassword.ResetPasswordViewModel ViewModel) {
        // The field is assigned before the dirty bit is set, so the next executeBindings reads the
        // new instance.
        this.mViewModel = ViewModel;
        synchronized(this) {
            // 0x100 is in every section mask. Swapping view models therefore rereads all
            // observables and re-registers slots 0–7 against the new instance, and each
            // updateRegistration drops the listener on the old one.
            mDirtyFlags |= 0x100L;
        }
        // Tells observers of this binding's @Bindable viewModel property that it changed.
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The title bar gets the same lifecycle owner, so both bindings observe under one
        // lifecycle.
        titleBar.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateRegistration: 0 isPasswordValid, 1
        // isPasswordError, 2 password2, 3 titleBar, 4 errText, 5 password, 6 finishBtnClickable, 7
        // isPasswordMatch. A true return tells the base class to schedule a rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelIsPasswordValid((androidx.databinding.ObservableBoolean) object, fieldId);
            case 1 :
                return onChangeViewModelIsPasswordError((androidx.databinding.ObservableBoolean) object, fieldId);
            case 2 :
                return onChangeViewModelPassword2((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 3 :
                return onChangeTitleBar((DetailTitleViewBinding) object, fieldId);
            case 4 :
                return onChangeViewModelErrText((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 5 :
                return onChangeViewModelPassword((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 6 :
                return onChangeViewModelFinishBtnClickable((androidx.databinding.ObservableBoolean) object, fieldId);
            case 7 :
                return onChangeViewModelIsPasswordMatch((androidx.databinding.ObservableBoolean) object, fieldId);
        }
        // Unknown slots request no rebind.
        return false;
    }
    private boolean onChangeViewModelIsPasswordValid(androidx.databinding.ObservableBoolean ViewModelIsPasswordValid, int fieldId) {
        // Only whole-object changes (BR._all, which ObservableBoolean and ObservableField send on
        // set) mark the slot; a change carrying a specific property id is ignored and returns
        // false. Bit 0x1 drives the 0x301 section, the background of mboundView1.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x2 drives the 0x302 section, the error label's text colour.
     */
    private boolean onChangeViewModelIsPasswordError(androidx.databinding.ObservableBoolean ViewModelIsPasswordError, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x4 drives the 0x304 section, the text of etResetPassword2.
     */
    private boolean onChangeViewModelPassword2(androidx.databinding.ObservableField<java.lang.String> ViewModelPassword2, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x8 is in no section mask in executeBindings, so a title bar change only leads to a pass
     * whose real work happens in executeBindingsOn(titleBar).
     */
    private boolean onChangeTitleBar(DetailTitleViewBinding TitleBar, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x10 drives the 0x310 section, the error label's text.
     */
    private boolean onChangeViewModelErrText(androidx.databinding.ObservableField<java.lang.String> ViewModelErrText, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x20 drives the 0x320 section, the text of etResetPassword.
     */
    private boolean onChangeViewModelPassword(androidx.databinding.ObservableField<java.lang.String> ViewModelPassword, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x40 drives the 0x340 section: the finish button's clickable state, text colour and
     * background.
     */
    private boolean onChangeViewModelFinishBtnClickable(androidx.databinding.ObservableBoolean ViewModelFinishBtnClickable, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x80 drives the 0x380 section, the background of llUserinfoPassword.
     */
    private boolean onChangeViewModelIsPasswordMatch(androidx.databinding.ObservableBoolean ViewModelIsPasswordMatch, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The bits are copied and cleared together under the lock, so a change that arrives
            // during this pass sets fresh bits and schedules another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Read once, so every section in this pass works against the same view model even if
        // setViewModel runs meanwhile.
        cn.sylato.login.resetpassword.ResetPasswordViewModel viewModel = mViewModel;
        // These defaults are what the views receive when the view model or one of its observables
        // is null: null text and drawables, false, and colour 0.
        Drawable viewModelIsPasswordValidMboundView1AndroidDrawableTextUnderlineMboundView1AndroidDrawableBgInputError = null;
        int viewModelIsPasswordErrorMboundView7AndroidColorRedMboundView7AndroidColorColorBg = 0;
        java.lang.String viewModelPassword2Get = null;
        BindingCommand viewModelHelpOnClickCommand = null;
        BindingCommand viewModelFinishOnClickCommand = null;
        BindingCommand viewModelPassword2ShowSwitchOnClickCommand = null;
        BindingCommand viewModelPasswordShowSwitchOnClickCommand = null;
        BindingCommand<java.lang.String> viewModelOnTChangeCommand = null;
        BindingCommand<java.lang.String> viewModelOnTChangeCommand2 = null;
        java.lang.String viewModelErrTextGet = null;
        java.lang.String viewModelPasswordGet = null;
        boolean viewModelFinishBtnClickableGet = false;
        int viewModelFinishBtnClickableBtnFinishAndroidColorWhiteBtnFinishAndroidColorWhiteOrWhite4c = 0;
        Drawable viewModelFinishBtnClickableBtnFinishAndroidDrawableCommBtnBlueBtnFinishAndroidDrawableBgBtnRadiusBlue = null;
        Drawable viewModelIsPasswordMatchLlUserinfoPasswordAndroidDrawableTextUnderlineLlUserinfoPasswordAndroidDrawableBgInputError = null;

        // 0x3f7 covers every bit from 0x1 to 0x200 except 0x8, so when only the title bar changed,
        // the whole read phase is skipped.
        if ((dirtyFlags & 0x3f7L) != 0) {

            // Example: isPasswordValid is set, bit 0x1 is marked, and only this section and the
            // matching 0x301 write below run. A new view model (0x100) or a full refresh (0x200)
            // also lands here.
            if ((dirtyFlags & 0x301L) != 0) {
                ObservableBoolean viewModelIsPasswordValid = null;
                boolean viewModelIsPasswordValidGet = false;
                if (viewModel != null) {
                    // read viewModel.isPasswordValid
                    viewModelIsPasswordValid = viewModel.isPasswordValid;
                }
                // Points slot 0 at the current observable and replaces the earlier registration;
                // with null it only drops the old listener, and the flag stays false.
                updateRegistration(0, viewModelIsPasswordValid);
                if (viewModelIsPasswordValid != null) {
                    // read viewModel.isPasswordValid.get()
                    viewModelIsPasswordValidGet = viewModelIsPasswordValid.get();
                }
                if ((dirtyFlags & 0x301L) != 0) {
                    if (viewModelIsPasswordValidGet) {
                            dirtyFlags |= 0x8000L;
                    }
                    else {
                            dirtyFlags |= 0x4000L;
                    }
                }
                // read viewModel.isPasswordValid.get() ? @drawable/text_underline : @drawable/bg_input_error
                viewModelIsPasswordValidMboundView1AndroidDrawableTextUnderlineMboundView1AndroidDrawableBgInputError = (viewModelIsPasswordValidGet) ? (AppCompatResources.getDrawable(mboundView1.getContext(), cn.sylato.login.R.drawable.text_underline)) : (AppCompatResources.getDrawable(mboundView1.getContext(), cn.sylato.login.R.drawable.bg_input_error));
            }
            // With a null view model or field the flag stays false, so the label gets color_bg
            // rather than red.
            if ((dirtyFlags & 0x302L) != 0) {
                ObservableBoolean viewModelIsPasswordError = null;
                boolean viewModelIsPasswordErrorGet = false;
                if (viewModel != null) {
                    // read viewModel.isPasswordError
                    viewModelIsPasswordError = viewModel.isPasswordError;
                }
                updateRegistration(1, viewModelIsPasswordError);
                if (viewModelIsPasswordError != null) {
                    // read viewModel.isPasswordError.get()
                    viewModelIsPasswordErrorGet = viewModelIsPasswordError.get();
                }
                if ((dirtyFlags & 0x302L) != 0) {
                    if (viewModelIsPasswordErrorGet) {
                            dirtyFlags |= 0x80000L;
                    }
                    else {
                            dirtyFlags |= 0x40000L;
                    }
                }
                // read viewModel.isPasswordError.get() ? @color/red : @color/color_bg
                viewModelIsPasswordErrorMboundView7AndroidColorRedMboundView7AndroidColorColorBg = (viewModelIsPasswordErrorGet) ? (getColorFromResource(mboundView7, cn.sylato.login.R.color.red)) : (getColorFromResource(mboundView7, cn.sylato.login.R.color.color_bg));
            }
            // With no view model or no password2 field the text stays null, and the second field
            // is written with null.
            if ((dirtyFlags & 0x304L) != 0) {
                ObservableField<java.lang.String> viewModelPassword2 = null;
                if (viewModel != null) {
                    // read viewModel.password2
                    viewModelPassword2 = viewModel.password2;
                }
                updateRegistration(2, viewModelPassword2);
                if (viewModelPassword2 != null) {
                    // read viewModel.password2.get()
                    viewModelPassword2Get = viewModelPassword2.get();
                }
            }
            // The commands are plain fields, not observables, so they are read only when the view
            // model is replaced or on a full refresh; assigning a new command to the same view
            // model is not picked up until then.
            if ((dirtyFlags & 0x300L) != 0) {
                if (viewModel != null) {
                    // read viewModel.helpOnClickCommand
                    viewModelHelpOnClickCommand = viewModel.helpOnClickCommand;
                    // read viewModel.finishOnClickCommand
                    viewModelFinishOnClickCommand = viewModel.finishOnClickCommand;
                    // read viewModel.password2ShowSwitchOnClickCommand
                    viewModelPassword2ShowSwitchOnClickCommand = viewModel.password2ShowSwitchOnClickCommand;
                    // read viewModel.passwordShowSwitchOnClickCommand
                    viewModelPasswordShowSwitchOnClickCommand = viewModel.passwordShowSwitchOnClickCommand;
                    // read viewModel.onTChangeCommand2
                    viewModelOnTChangeCommand2 = viewModel.onTChangeCommand2;
                    // read viewModel.onTChangeCommand
                    viewModelOnTChangeCommand = viewModel.onTChangeCommand;
                }
            }
            // Registers slot 4 so that later errText changes, including ones made by the inverse
            // listener, mark 0x10.
            if ((dirtyFlags & 0x310L) != 0) {
                ObservableField<java.lang.String> viewModelErrText = null;
                if (viewModel != null) {
                    // read viewModel.errText
                    viewModelErrText = viewModel.errText;
                }
                updateRegistration(4, viewModelErrText);
                if (viewModelErrText != null) {
                    // read viewModel.errText.get()
                    viewModelErrTextGet = viewModelErrText.get();
                }
            }
            // Registers slot 5; a null field leaves the text null and removes the old listener.
            if ((dirtyFlags & 0x320L) != 0) {
                ObservableField<java.lang.String> viewModelPassword = null;
                if (viewModel != null) {
                    // read viewModel.password
                    viewModelPassword = viewModel.password;
                }
                updateRegistration(5, viewModelPassword);
                if (viewModelPassword != null) {
                    // read viewModel.password.get()
                    viewModelPasswordGet = viewModelPassword.get();
                }
            }
            // One read of finishBtnClickable decides three outputs: clickable, text colour (white
            // or white_or_white_4c) and background (comm_btn_blue or bg_btn_radius_blue).
            if ((dirtyFlags & 0x340L) != 0) {
                ObservableBoolean viewModelFinishBtnClickable = null;
                if (viewModel != null) {
                    // read viewModel.finishBtnClickable
                    viewModelFinishBtnClickable = viewModel.finishBtnClickable;
                }
                updateRegistration(6, viewModelFinishBtnClickable);
                if (viewModelFinishBtnClickable != null) {
                    // read viewModel.finishBtnClickable.get()
                    viewModelFinishBtnClickableGet = viewModelFinishBtnClickable.get();
                }
                if ((dirtyFlags & 0x340L) != 0) {
                    if (viewModelFinishBtnClickableGet) {
                            dirtyFlags |= 0x20800L;
                    }
                    else {
                            dirtyFlags |= 0x10400L;
                    }
                }
                // read viewModel.finishBtnClickable.get() ? @color/white : @color/white_or_white_4c
                viewModelFinishBtnClickableBtnFinishAndroidColorWhiteBtnFinishAndroidColorWhiteOrWhite4c = (viewModelFinishBtnClickableGet) ? (getColorFromResource(btnFinish, cn.sylato.login.R.color.white)) : (getColorFromResource(btnFinish, cn.sylato.login.R.color.white_or_white_4c));
                // read viewModel.finishBtnClickable.get() ? @drawable/comm_btn_blue : @drawable/bg_btn_radius_blue
                viewModelFinishBtnClickableBtnFinishAndroidDrawableCommBtnBlueBtnFinishAndroidDrawableBgBtnRadiusBlue = (viewModelFinishBtnClickableGet) ? (AppCompatResources.getDrawable(btnFinish.getContext(), cn.sylato.login.R.drawable.comm_btn_blue)) : (AppCompatResources.getDrawable(btnFinish.getContext(), cn.sylato.login.R.drawable.bg_btn_radius_blue));
            }
            // False, or no view model, selects bg_input_error for the password row; true selects
            // text_underline.
            if ((dirtyFlags & 0x380L) != 0) {
                ObservableBoolean viewModelIsPasswordMatch = null;
                boolean viewModelIsPasswordMatchGet = false;
                if (viewModel != null) {
                    // read viewModel.isPasswordMatch
                    viewModelIsPasswordMatch = viewModel.isPasswordMatch;
                }
                updateRegistration(7, viewModelIsPasswordMatch);
                if (viewModelIsPasswordMatch != null) {
                    // read viewModel.isPasswordMatch.get()
                    viewModelIsPasswordMatchGet = viewModelIsPasswordMatch.get();
                }
                if ((dirtyFlags & 0x380L) != 0) {
                    if (viewModelIsPasswordMatchGet) {
                            dirtyFlags |= 0x2000L;
                    }
                    else {
                            dirtyFlags |= 0x1000L;
                    }
                }
                // read viewModel.isPasswordMatch.get() ? @drawable/text_underline : @drawable/bg_input_error
                viewModelIsPasswordMatchLlUserinfoPasswordAndroidDrawableTextUnderlineLlUserinfoPasswordAndroidDrawableBgInputError = (viewModelIsPasswordMatchGet) ? (AppCompatResources.getDrawable(llUserinfoPassword.getContext(), cn.sylato.login.R.drawable.text_underline)) : (AppCompatResources.getDrawable(llUserinfoPassword.getContext(), cn.sylato.login.R.drawable.bg_input_error));
            }
        }
        // Writes start only after every read, and each block uses the same mask as its read
        // section, so a view is written only with a value computed in this pass.
        if ((dirtyFlags & 0x340L) != 0) {

            this.btnFinish.setClickable(viewModelFinishBtnClickableGet);
            this.btnFinish.setTextColor(viewModelFinishBtnClickableBtnFinishAndroidColorWhiteBtnFinishAndroidColorWhiteOrWhite4c);
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.btnFinish, viewModelFinishBtnClickableBtnFinishAndroidDrawableCommBtnBlueBtnFinishAndroidDrawableBgBtnRadiusBlue);
        }
        // This block runs only on 0x100 or 0x200, and both bits also satisfy 0x340, so the
        // clickable value used here was always freshly read rather than left at its default.
        if ((dirtyFlags & 0x300L) != 0) {

            cn.sylato.mvvm.binding.viewadapter.view.ViewAdapter.onClickCommand(this.btnFinish, ((cn.sylato.mvvm.binding.command.BindingCommand)(viewModelFinishOnClickCommand)), false);
            // Clickable is applied again after the click command is attached to btnFinish, so the
            // value from finishBtnClickable is the last one set.
            this.btnFinish.setClickable(viewModelFinishBtnClickableGet);
            // Each view-model swap attaches the new view model's onTChangeCommand and
            // onTChangeCommand2 to the two password fields.
            cn.sylato.mvvm.binding.viewadapter.edittext.ViewAdapter.addTextChangedListener(this.etResetPassword, ((cn.sylato.mvvm.binding.command.BindingCommand)(viewModelOnTChangeCommand)));
            cn.sylato.mvvm.binding.viewadapter.edittext.ViewAdapter.addTextChangedListener(this.etResetPassword2, ((cn.sylato.mvvm.binding.command.BindingCommand)(viewModelOnTChangeCommand2)));
            cn.sylato.mvvm.binding.viewadapter.view.ViewAdapter.onClickCommand(this.ivEye, ((cn.sylato.mvvm.binding.command.BindingCommand)(viewModelPasswordShowSwitchOnClickCommand)), false);
            cn.sylato.mvvm.binding.viewadapter.view.ViewAdapter.onClickCommand(this.ivEye2, ((cn.sylato.mvvm.binding.command.BindingCommand)(viewModelPassword2ShowSwitchOnClickCommand)), false);
            cn.sylato.mvvm.binding.viewadapter.view.ViewAdapter.onClickCommand(this.mboundView9, ((cn.sylato.mvvm.binding.command.BindingCommand)(viewModelHelpOnClickCommand)), false);
        }
        if ((dirtyFlags & 0x320L) != 0) {

            // The androidx setText adapter returns early when the text is unchanged. That breaks
            // the loop of typing, the inverse listener, password.set, a rebind and setText from
            // resetting the field's contents.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.etResetPassword, viewModelPasswordGet);
        }
        // The watchers are installed only under the full-refresh bit, so once after construction
        // and again on each invalidateAll, not on view-model swaps. The listeners read mViewModel
        // at change time, so they follow later swaps without being reinstalled.
        if ((dirtyFlags & 0x200L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.etResetPassword, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, etResetPasswordandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.etResetPassword2, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, etResetPassword2androidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.mboundView7, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, mboundView7androidTextAttrChanged);
        }
        // Pushes password2 into the second field; the same unchanged-text check applies as for the
        // first field.
        if ((dirtyFlags & 0x304L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.etResetPassword2, viewModelPassword2Get);
        }
        // Row background for the repeat-password field, as chosen from isPasswordMatch in the read
        // phase.
        if ((dirtyFlags & 0x380L) != 0) {

            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.llUserinfoPassword, viewModelIsPasswordMatchLlUserinfoPasswordAndroidDrawableTextUnderlineLlUserinfoPasswordAndroidDrawableBgInputError);
        }
        // Row background for the first password field, as chosen from isPasswordValid.
        if ((dirtyFlags & 0x301L) != 0) {

            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.mboundView1, viewModelIsPasswordValidMboundView1AndroidDrawableTextUnderlineMboundView1AndroidDrawableBgInputError);
        }
        // Error text is written to the same label that writes back into errText, so the value
        // round-trips through slot 4.
        if ((dirtyFlags & 0x310L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView7, viewModelErrTextGet);
        }
        // Colour is handled separately from the text, so a change to isPasswordError alone
        // recolours the label without rewriting its text.
        if ((dirtyFlags & 0x302L) != 0) {

            this.mboundView7.setTextColor(viewModelIsPasswordErrorMboundView7AndroidColorRedMboundView7AndroidColorColorBg);
        }
        // The title bar's pending bindings run last, after this layout's own views are updated.
        executeBindingsOn(titleBar);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
