/*
 * Keeps the views of a registration form (three text inputs, an image, tip and error labels, a
 * button and clickable icons) in step with a RegisterEmailViewModel in both directions. Changes in
 * the model's observable fields set bits in the shared mask mDirtyFlags, always under
 * synchronized(this), and then a rebind is scheduled. executeBindings takes a copy of the mask,
 * clears it, and updates only the views whose bits are set. Text watchers installed on the first
 * full pass copy user edits back into the same model fields. The constructor must map the views,
 * clear their tags and call invalidateAll, in that order, before any binding pass.
 */
package com.eldania.uboxpro.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import cn.sylato.login.BR;
import cn.sylato.login.R;

public class ActivityMvRegisteEmilBindingImpl extends ActivityMvRegisteEmilBinding  {

    /**
     * Null because the layout pulls in no included layouts, so mapBindings has no nested bindings
     * to build.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Gives the id-only views fixed slots 15 to 18 of the bindings array. The constructor
        // passes these slots to the superclass next to the tagged slots 0 to 14, which is why
        // mapBindings asks for 19 slots.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.ll_logo, 15);
        sViewsWithIds.put(R.id.iv_logo, 16);
        sViewsWithIds.put(R.id.ll_userinfo, 17);
        sViewsWithIds.put(R.id.ll_password_validate, 18);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    /**
     * Shows viewModel.validateCodeTip. Its text colour turns red when viewModel.isValidCode is
     * false.
     */
    @NonNull
    private final android.widget.TextView mboundView10;
    /**
     * Register button. Its background, text colour and clickability follow
     * viewModel.regBtnClickable, and a click runs registerOnClickCommand.
     */
    @NonNull
    private final android.widget.Button mboundView11;
    /**
     * Runs viewModel.backOnClickCommand when clicked. It has no data-driven appearance.
     */
    @NonNull
    private final android.widget.ImageView mboundView12;
    /**
     * Shows viewModel.local and writes its text back into that field through
     * mboundView13androidTextAttrChanged.
     */
    @NonNull
    private final android.widget.TextView mboundView13;
    /**
     * Runs viewModel.helpOnClickCommand when clicked.
     */
    @NonNull
    private final android.widget.LinearLayout mboundView14;
    /**
     * Shows viewModel.errText. Its text colour is red while viewModel.isPasswordError is true.
     */
    @NonNull
    private final android.widget.TextView mboundView7;
    // Inverse Binding Event Handlers
    private androidx.databinding.InverseBindingListener etRegPasswordandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        // Fires on each text change of etRegPassword, because executeBindings attaches it as a
        // text watcher on the full pass. It reads mViewModel when the change happens, not when it
        // was attached, so it follows a model swapped in later by setViewModel.
        @Override
        public void onChange() {
            // Inverse of viewModel.password.get()
            //         is viewModel.password.set((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(etRegPassword);
            // localize variables for thread safety
            // viewModel.password != null
            boolean viewModelPasswordJavaLangObjectNull = false;
            // viewModel
            cn.sylato.login.register.RegisterEmailViewModel viewModel = mViewModel;
            // viewModel.password
            androidx.databinding.ObservableField<java.lang.String> viewModelPassword = null;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;



            // With no view model set, or with a null password field, the typed text is simply not
            // stored anywhere and nothing is thrown.
            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                viewModelPassword = viewModel.password;

                viewModelPasswordJavaLangObjectNull = (viewModelPassword) != (null);
                if (viewModelPasswordJavaLangObjectNull) {




                    // Setting the field notifies its listeners, which reaches onFieldChange with
                    // local id 8 and marks bit 0x100. That schedules a rebind that writes the
                    // value back into etRegPassword.
                    viewModelPassword.set(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };
    private androidx.databinding.InverseBindingListener etRegPasswordRepeatandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        // Same write-back as for the password, but for etRegPasswordRepeat into
        // viewModel.password2 (local id 4, bit 0x10). Edits are dropped when either the model or
        // the field is null.
        @Override
        public void onChange() {
            // Inverse of viewModel.password2.get()
            //         is viewModel.password2.set((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(etRegPasswordRepeat);
            // localize variables for thread safety
            // viewModel.password2 != null
            boolean viewModelPassword2JavaLangObjectNull = false;
            // viewModel
            cn.sylato.login.register.RegisterEmailViewModel viewModel = mViewModel;
            // viewModel.password2
            androidx.databinding.ObservableField<java.lang.String> viewModelPassword2 = null;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;



            // Guard against a missing model. This listener can fire before setViewModel has ever
            // been called.
            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                viewModelPassword2 = viewModel.password2;

                viewModelPassword2JavaLangObjectNull = (viewModelPassword2) != (null);
                if (viewModelPassword2JavaLangObjectNull) {




                    viewModelPassword2.set(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };
    private androidx.databinding.InverseBindingListener etValidateCodeandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        // Copies etValidateCode text into viewModel.validateCode. That field is local id 11, so
        // the write marks bit 0x800 and later refreshes the same EditText.
        @Override
        public void onChange() {
            // Inverse of viewModel.validateCode.get()
            //         is viewModel.validateCode.set((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(etValidateCode);
            // localize variables for thread safety
            // viewModel.validateCode != null
            boolean viewModelValidateCodeJavaLangObjectNull = false;
            // viewModel
            cn.sylato.login.register.RegisterEmailViewModel viewModel = mViewModel;
            // viewModel.validateCode
            androidx.databinding.ObservableField<java.lang.String> viewModelValidateCode = null;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;



            // Without a model the typed code is discarded. The EditText still keeps what the user
            // typed.
            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                viewModelValidateCode = viewModel.validateCode;

                viewModelValidateCodeJavaLangObjectNull = (viewModelValidateCode) != (null);
                if (viewModelValidateCodeJavaLangObjectNull) {




                    viewModelValidateCode.set(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };
    private androidx.databinding.InverseBindingListener mboundView10androidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        // mboundView10 is a plain TextView, so this fires mainly when executeBindings itself calls
        // setText. In that case it writes the tip string just shown back into
        // viewModel.validateCodeTip.
        @Override
        public void onChange() {
            // Inverse of viewModel.validateCodeTip.get()
            //         is viewModel.validateCodeTip.set((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(mboundView10);
            // localize variables for thread safety
            // viewModel
            cn.sylato.login.register.RegisterEmailViewModel viewModel = mViewModel;
            // viewModel.validateCodeTip
            androidx.databinding.ObservableField<java.lang.String> viewModelValidateCodeTip = null;
            // viewModel.validateCodeTip != null
            boolean viewModelValidateCodeTipJavaLangObjectNull = false;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;



            // Both the model and its validateCodeTip field must be non-null, or the change is
            // ignored.
            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                viewModelValidateCodeTip = viewModel.validateCodeTip;

                viewModelValidateCodeTipJavaLangObjectNull = (viewModelValidateCodeTip) != (null);
                if (viewModelValidateCodeTipJavaLangObjectNull) {




                    viewModelValidateCodeTip.set(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };
    private androidx.databinding.InverseBindingListener mboundView13androidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        // Copies the text of mboundView13 into viewModel.local on every text change, including
        // changes made by executeBindings from that same field.
        @Override
        public void onChange() {
            // Inverse of viewModel.local.get()
            //         is viewModel.local.set((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(mboundView13);
            // localize variables for thread safety
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel.local != null
            boolean viewModelLocalJavaLangObjectNull = false;
            // viewModel
            cn.sylato.login.register.RegisterEmailViewModel viewModel = mViewModel;
            // viewModel.local
            androidx.databinding.ObservableField<java.lang.String> viewModelLocal = null;



            // Nothing is written while no model is attached.
            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                viewModelLocal = viewModel.local;

                viewModelLocalJavaLangObjectNull = (viewModelLocal) != (null);
                if (viewModelLocalJavaLangObjectNull) {




                    viewModelLocal.set(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };
    private androidx.databinding.InverseBindingListener mboundView7androidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        // Copies the text of mboundView7 back into viewModel.errText whenever that label's text
        // changes, which mostly happens when executeBindings shows a new error text.
        @Override
        public void onChange() {
            // Inverse of viewModel.errText.get()
            //         is viewModel.errText.set((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(mboundView7);
            // localize variables for thread safety
            // viewModel
            cn.sylato.login.register.RegisterEmailViewModel viewModel = mViewModel;
            // viewModel.errText
            androidx.databinding.ObservableField<java.lang.String> viewModelErrText = null;
            // viewModel.errText != null
            boolean viewModelErrTextJavaLangObjectNull = false;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;



            // Both null checks must pass before the field is set.
            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                viewModelErrText = viewModel.errText;

                viewModelErrTextJavaLangObjectNull = (viewModelErrText) != (null);
                if (viewModelErrTextJavaLangObjectNull) {




                    viewModelErrText.set(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };
    // Field Dirty flags
    private long mDirtyFlags = -1L;

    /**
     * mapBindings walks the inflated tree into a 19-element array: tagged views land in slots 0 to
     * 14 and the ids listed in sViewsWithIds land in slots 15 to 18.
     */
    public ActivityMvRegisteEmilBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Hands off to the private constructor so that the array of views can be unpacked into
        // fields.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds));
    }
    private ActivityMvRegisteEmilBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 12 tells the superclass how many observable fields can be registered, one for each
        // local id 0 to 11 used with updateRegistration and onFieldChange. The views must follow
        // the superclass parameter order exactly, because a wrong slot either fails its cast or
        // binds the wrong view.
        super(bindingComponent, root, 12
            , (android.widget.ImageView) bindings[9]
            , (android.widget.EditText) bindings[2]
            , (android.widget.EditText) bindings[5]
            , (android.widget.EditText) bindings[8]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.ImageView) bindings[16]
            , (android.widget.LinearLayout) bindings[15]
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.LinearLayout) bindings[18]
            , (android.widget.LinearLayout) bindings[17]
            );
        // Clears the tags that mapBindings used to find these views, so the views no longer carry
        // them once they are mapped.
        this.codeImg.setTag(null);
        this.etRegPassword.setTag(null);
        this.etRegPasswordRepeat.setTag(null);
        this.etValidateCode.setTag(null);
        this.ivEye.setTag(null);
        this.ivEye2.setTag(null);
        this.llPassword.setTag(null);
        this.llPasswordRepeat.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView10 = (android.widget.TextView) bindings[10];
        this.mboundView10.setTag(null);
        this.mboundView11 = (android.widget.Button) bindings[11];
        this.mboundView11.setTag(null);
        this.mboundView12 = (android.widget.ImageView) bindings[12];
        this.mboundView12.setTag(null);
        this.mboundView13 = (android.widget.TextView) bindings[13];
        this.mboundView13.setTag(null);
        this.mboundView14 = (android.widget.LinearLayout) bindings[14];
        this.mboundView14.setTag(null);
        this.mboundView7 = (android.widget.TextView) bindings[7];
        this.mboundView7.setTag(null);
        // Links the root view to this binding object, after all view fields are assigned.
        setRootTag(root);
        // Must come last: the mask starts at -1, and this resets it to the full-pass bit so the
        // first executeBindings fills every view and attaches the text watchers.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2000L;
        }
        // Schedules executeBindings; the flag update above is finished before the request is made.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // The check runs under the same lock the writers use. Any non-zero bit, including the
        // initial -1, counts as pending.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only BR.viewModel is accepted, and for any other id it returns false so the caller knows the
     * variable does not belong to this layout. An object of the wrong type for viewModel fails
     * with a ClassCastException at the cast.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.viewModel == variableId) {
            setViewModel((cn.sylato.login.register.RegisterEmailViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable cn.sylato.login.register.RegisterEmailViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1000L;
        }
        // Tells observers of this binding that its viewModel property changed, then asks for the
        // rebind.
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelIsPasswordValid((androidx.databinding.ObservableBoolean) object, fieldId);
            case 1 :
                return onChangeViewModelIsPasswordError((androidx.databinding.ObservableBoolean) object, fieldId);
            case 2 :
                return onChangeViewModelValidCodeImgUrl((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 3 :
                return onChangeViewModelRegBtnClickable((androidx.databinding.ObservableBoolean) object, fieldId);
            case 4 :
                return onChangeViewModelPassword2((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 5 :
                return onChangeViewModelLocal((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 6 :
                return onChangeViewModelIsValidCode((androidx.databinding.ObservableBoolean) object, fieldId);
            case 7 :
                return onChangeViewModelErrText((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 8 :
                return onChangeViewModelPassword((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 9 :
                return onChangeViewModelValidateCodeTip((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 10 :
                return onChangeViewModelIsPasswordMatch((androidx.databinding.ObservableBoolean) object, fieldId);
            case 11 :
                return onChangeViewModelValidateCode((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
        }
        return false;
    }
    /**
     * Index 0, isPasswordValid, sets 0x1. Only the whole-object notification BR._all counts, which
     * is what ObservableBoolean and ObservableField send on set. Any other fieldId is ignored and
     * returns false.
     */
    private boolean onChangeViewModelIsPasswordValid(androidx.databinding.ObservableBoolean ViewModelIsPasswordValid, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Index 1, isPasswordError, sets 0x2 so the next pass recolours mboundView7.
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
     * Index 2, validCodeImgUrl, sets 0x4 so the next pass reloads the code image.
     */
    private boolean onChangeViewModelValidCodeImgUrl(androidx.databinding.ObservableField<java.lang.String> ViewModelValidCodeImgUrl, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    /**
     * Index 3, regBtnClickable, sets 0x8, which drives the register button's background, colour
     * and clickability.
     */
    private boolean onChangeViewModelRegBtnClickable(androidx.databinding.ObservableBoolean ViewModelRegBtnClickable, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    /**
     * Index 4, password2, sets 0x10 so the next pass refreshes etRegPasswordRepeat.
     */
    private boolean onChangeViewModelPassword2(androidx.databinding.ObservableField<java.lang.String> ViewModelPassword2, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    /**
     * Index 5, local, sets 0x20 so the next pass refreshes mboundView13.
     */
    private boolean onChangeViewModelLocal(androidx.databinding.ObservableField<java.lang.String> ViewModelLocal, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    /**
     * Index 6, isValidCode, sets 0x40 so the next pass recolours mboundView10.
     */
    private boolean onChangeViewModelIsValidCode(androidx.databinding.ObservableBoolean ViewModelIsValidCode, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    /**
     * Index 7, errText, sets 0x80 so the next pass refreshes the text of mboundView7.
     */
    private boolean onChangeViewModelErrText(androidx.databinding.ObservableField<java.lang.String> ViewModelErrText, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    /**
     * Index 8, password, sets 0x100 so the next pass refreshes etRegPassword.
     */
    private boolean onChangeViewModelPassword(androidx.databinding.ObservableField<java.lang.String> ViewModelPassword, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }
    /**
     * Index 9, validateCodeTip, sets 0x200 so the next pass refreshes the text of mboundView10.
     */
    private boolean onChangeViewModelValidateCodeTip(androidx.databinding.ObservableField<java.lang.String> ViewModelValidateCodeTip, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }
    /**
     * Index 10, isPasswordMatch, sets 0x400 so the next pass redraws the background of
     * llPasswordRepeat.
     */
    private boolean onChangeViewModelIsPasswordMatch(androidx.databinding.ObservableBoolean ViewModelIsPasswordMatch, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        return false;
    }
    /**
     * Index 11, validateCode, sets 0x800 so the next pass refreshes etValidateCode.
     */
    private boolean onChangeViewModelValidateCode(androidx.databinding.ObservableField<java.lang.String> ViewModelValidateCode, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x800L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // Copies and clears the mask in one locked step. A field that changes during the pass then
        // sets a fresh bit for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The model is read once. Every read below uses this local, so a concurrent setViewModel
        // cannot mix two models in one pass.
        cn.sylato.login.register.RegisterEmailViewModel viewModel = mViewModel;
        // These defaults (null, false, 0) are what the views receive when the model or one of its
        // fields is null. For example, a missing regBtnClickable leaves the button unclickable.
        cn.sylato.mvvm.binding.command.BindingCommand<java.lang.String> viewModelOnTChangeCommand = null;
        cn.sylato.mvvm.binding.command.BindingCommand<java.lang.String> viewModelOnTChangeCommand2 = null;
        cn.sylato.mvvm.binding.command.BindingCommand<java.lang.String> viewModelOnTChangeCommand3 = null;
        cn.sylato.mvvm.binding.command.BindingCommand viewModelHelpOnClickCommand = null;
        cn.sylato.mvvm.binding.command.BindingCommand viewModelValidCodeOnClickCommand = null;
        cn.sylato.mvvm.binding.command.BindingCommand viewModelBackOnClickCommand = null;
        cn.sylato.mvvm.binding.command.BindingCommand viewModelPassword2ShowSwitchOnClickCommand = null;
        cn.sylato.mvvm.binding.command.BindingCommand viewModelPasswordShowSwitchOnClickCommand = null;
        cn.sylato.mvvm.binding.command.BindingCommand viewModelRegisterOnClickCommand = null;
        androidx.databinding.ObservableBoolean viewModelIsPasswordValid = null;
        boolean viewModelIsPasswordValidGet = false;
        android.graphics.drawable.Drawable llPasswordBackground = null;
        androidx.databinding.ObservableBoolean viewModelIsPasswordError = null;
        boolean viewModelIsPasswordErrorGet = false;
        int mboundView7TextColor = 0;
        androidx.databinding.ObservableField<java.lang.String> viewModelValidCodeImgUrl = null;
        java.lang.String viewModelValidCodeImgUrlGet = null;
        androidx.databinding.ObservableBoolean viewModelRegBtnClickable = null;
        boolean viewModelRegBtnClickableGet = false;
        int mboundView11TextColor = 0;
        android.graphics.drawable.Drawable mboundView11Background = null;
        androidx.databinding.ObservableField<java.lang.String> viewModelPassword2 = null;
        java.lang.String viewModelPassword2Get = null;
        androidx.databinding.ObservableField<java.lang.String> viewModelLocal = null;
        java.lang.String viewModelLocalGet = null;
        androidx.databinding.ObservableBoolean viewModelIsValidCode = null;
        boolean viewModelIsValidCodeGet = false;
        int mboundView10TextColor = 0;
        androidx.databinding.ObservableField<java.lang.String> viewModelErrText = null;
        java.lang.String viewModelErrTextGet = null;
        androidx.databinding.ObservableField<java.lang.String> viewModelPassword = null;
        java.lang.String viewModelPasswordGet = null;
        androidx.databinding.ObservableField<java.lang.String> viewModelValidateCodeTip = null;
        java.lang.String viewModelValidateCodeTipGet = null;
        androidx.databinding.ObservableBoolean viewModelIsPasswordMatch = null;
        boolean viewModelIsPasswordMatchGet = false;
        android.graphics.drawable.Drawable llPasswordRepeatBackground = null;
        androidx.databinding.ObservableField<java.lang.String> viewModelValidateCode = null;
        java.lang.String viewModelValidateCodeGet = null;

        // 0x3fff covers bits 0 to 13, so a pass with nothing dirty skips every read.
        if ((dirtyFlags & 0x3fffL) != 0) {


            // Runs when isPasswordValid changed (0x1), the model was replaced (0x1000) or all was
            // invalidated (0x2000). A change to password alone (0x100) skips it.
            if ((dirtyFlags & 0x3001L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.isPasswordValid
                        viewModelIsPasswordValid = viewModel.isPasswordValid;
                    }
                    // Listens under index 0 to the current field and drops the listener held on
                    // whatever object had that index before. With a null field it only
                    // unregisters.
                    updateRegistration(0, viewModelIsPasswordValid);


                    if (viewModelIsPasswordValid != null) {
                        // read viewModel.isPasswordValid.get()
                        viewModelIsPasswordValidGet = viewModelIsPasswordValid.get();
                    }
                if((dirtyFlags & 0x3001L) != 0) {
                    if(viewModelIsPasswordValidGet) {
                            dirtyFlags |= 0x20000L;
                    }
                    else {
                            dirtyFlags |= 0x10000L;
                    }
                }


                    // read viewModel.isPasswordValid.get() ? @drawable/text_underline : @drawable/bg_input_error
                    llPasswordBackground = ((androidx.appcompat.content.res.AppCompatResources.getDrawable(llPassword.getContext(), viewModelIsPasswordValidGet
                        ? R.drawable.text_underline
                        : R.drawable.bg_input_error)));
            }
            // The commands are plain fields, not observables, so they are re-read only when the
            // model is replaced or all is invalidated, and nothing is registered for them.
            if ((dirtyFlags & 0x3000L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.backOnClickCommand
                        viewModelBackOnClickCommand = viewModel.backOnClickCommand;
                        // read viewModel.helpOnClickCommand
                        viewModelHelpOnClickCommand = viewModel.helpOnClickCommand;
                        // read viewModel.onTChangeCommand3
                        viewModelOnTChangeCommand3 = viewModel.onTChangeCommand3;
                        // read viewModel.password2ShowSwitchOnClickCommand
                        viewModelPassword2ShowSwitchOnClickCommand = viewModel.password2ShowSwitchOnClickCommand;
                        // read viewModel.passwordShowSwitchOnClickCommand
                        viewModelPasswordShowSwitchOnClickCommand = viewModel.passwordShowSwitchOnClickCommand;
                        // read viewModel.registerOnClickCommand
                        viewModelRegisterOnClickCommand = viewModel.registerOnClickCommand;
                        // read viewModel.onTChangeCommand2
                        viewModelOnTChangeCommand2 = viewModel.onTChangeCommand2;
                        // read viewModel.validCodeOnClickCommand
                        viewModelValidCodeOnClickCommand = viewModel.validCodeOnClickCommand;
                        // read viewModel.onTChangeCommand
                        viewModelOnTChangeCommand = viewModel.onTChangeCommand;
                    }
            }
            // isPasswordError chooses the text colour of mboundView7: red when true,
            // comm_text_gray_99 otherwise, so also when the field is missing.
            if ((dirtyFlags & 0x3002L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.isPasswordError
                        viewModelIsPasswordError = viewModel.isPasswordError;
                    }
                    updateRegistration(1, viewModelIsPasswordError);


                    if (viewModelIsPasswordError != null) {
                        // read viewModel.isPasswordError.get()
                        viewModelIsPasswordErrorGet = viewModelIsPasswordError.get();
                    }
                if((dirtyFlags & 0x3002L) != 0) {
                    if(viewModelIsPasswordErrorGet) {
                            dirtyFlags |= 0x800000L;
                    }
                    else {
                            dirtyFlags |= 0x400000L;
                    }
                }


                    // read viewModel.isPasswordError.get() ? R.color.red : R.color.comm_text_gray_99
                    mboundView7TextColor = ((viewModelIsPasswordErrorGet) ? (ViewDataBinding.getColorFromResource(mboundView7, R.color.red)) : (ViewDataBinding.getColorFromResource(mboundView7, R.color.comm_text_gray_99)));
            }
            // Reads the code image URL under index 2. A missing model or field leaves the URL
            // null.
            if ((dirtyFlags & 0x3004L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.validCodeImgUrl
                        viewModelValidCodeImgUrl = viewModel.validCodeImgUrl;
                    }
                    updateRegistration(2, viewModelValidCodeImgUrl);

                    if (viewModelValidCodeImgUrl != null) {
                        // read viewModel.validCodeImgUrl.get()
                        viewModelValidCodeImgUrlGet = viewModelValidCodeImgUrl.get();
                    }
            }
            // One flag drives three properties. For example, true gives comm_btn_blue, white text
            // and a clickable button, while false gives bg_btn_radius_blue, white_or_white_4c text
            // and an unclickable button.
            if ((dirtyFlags & 0x3008L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.regBtnClickable
                        viewModelRegBtnClickable = viewModel.regBtnClickable;
                    }
                    updateRegistration(3, viewModelRegBtnClickable);


                    if (viewModelRegBtnClickable != null) {
                        // read viewModel.regBtnClickable.get()
                        viewModelRegBtnClickableGet = viewModelRegBtnClickable.get();
                    }
                if((dirtyFlags & 0x3008L) != 0) {
                    if(viewModelRegBtnClickableGet) {
                            dirtyFlags |= 0x208000L;
                    }
                    else {
                            dirtyFlags |= 0x104000L;
                    }
                }


                    // read viewModel.regBtnClickable.get() ? R.color.white : R.color.white_or_white_4c
                    mboundView11TextColor = ((viewModelRegBtnClickableGet) ? (ViewDataBinding.getColorFromResource(mboundView11, R.color.white)) : (ViewDataBinding.getColorFromResource(mboundView11, R.color.white_or_white_4c)));
                    // read viewModel.regBtnClickable.get() ? @drawable/comm_btn_blue : @drawable/bg_btn_radius_blue
                    mboundView11Background = ((viewModelRegBtnClickableGet) ? (androidx.appcompat.content.res.AppCompatResources.getDrawable(mboundView11.getContext(), R.drawable.comm_btn_blue)) : (androidx.appcompat.content.res.AppCompatResources.getDrawable(mboundView11.getContext(), R.drawable.bg_btn_radius_blue)));
            }
            // Reads password2 under index 4 for etRegPasswordRepeat.
            if ((dirtyFlags & 0x3010L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.password2
                        viewModelPassword2 = viewModel.password2;
                    }
                    updateRegistration(4, viewModelPassword2);

                    if (viewModelPassword2 != null) {
                        // read viewModel.password2.get()
                        viewModelPassword2Get = viewModelPassword2.get();
                    }
            }
            // Reads local under index 5 for mboundView13.
            if ((dirtyFlags & 0x3020L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.local
                        viewModelLocal = viewModel.local;
                    }
                    updateRegistration(5, viewModelLocal);

                    if (viewModelLocal != null) {
                        // read viewModel.local.get()
                        viewModelLocalGet = viewModelLocal.get();
                    }
            }
            // The test is inverted compared with the password error: mboundView10 turns red when
            // isValidCode is false, and a missing field also counts as false, so the tip shows
            // red.
            if ((dirtyFlags & 0x3040L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.isValidCode
                        viewModelIsValidCode = viewModel.isValidCode;
                    }
                    updateRegistration(6, viewModelIsValidCode);


                    if (viewModelIsValidCode != null) {
                        // read viewModel.isValidCode.get()
                        viewModelIsValidCodeGet = viewModelIsValidCode.get();
                    }
                if((dirtyFlags & 0x3040L) != 0) {
                    if(viewModelIsValidCodeGet) {
                            dirtyFlags |= 0x2000000L;
                    }
                    else {
                            dirtyFlags |= 0x1000000L;
                    }
                }


                    // read !viewModel.isValidCode.get() ? R.color.red : R.color.comm_text_gray_99
                    mboundView10TextColor = ((!viewModelIsValidCodeGet) ? (ViewDataBinding.getColorFromResource(mboundView10, R.color.red)) : (ViewDataBinding.getColorFromResource(mboundView10, R.color.comm_text_gray_99)));
            }
            // Reads errText under index 7 for the text of mboundView7.
            if ((dirtyFlags & 0x3080L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.errText
                        viewModelErrText = viewModel.errText;
                    }
                    updateRegistration(7, viewModelErrText);

                    if (viewModelErrText != null) {
                        // read viewModel.errText.get()
                        viewModelErrTextGet = viewModelErrText.get();
                    }
            }
            // Reads password under index 8 for etRegPassword.
            if ((dirtyFlags & 0x3100L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.password
                        viewModelPassword = viewModel.password;
                    }
                    updateRegistration(8, viewModelPassword);

                    if (viewModelPassword != null) {
                        // read viewModel.password.get()
                        viewModelPasswordGet = viewModelPassword.get();
                    }
            }
            // Reads validateCodeTip under index 9 for the text of mboundView10.
            if ((dirtyFlags & 0x3200L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.validateCodeTip
                        viewModelValidateCodeTip = viewModel.validateCodeTip;
                    }
                    updateRegistration(9, viewModelValidateCodeTip);

                    if (viewModelValidateCodeTip != null) {
                        // read viewModel.validateCodeTip.get()
                        viewModelValidateCodeTipGet = viewModelValidateCodeTip.get();
                    }
            }
            // isPasswordMatch chooses the background of llPasswordRepeat, text_underline when true
            // and bg_input_error otherwise. This matches how isPasswordValid styles llPassword.
            if ((dirtyFlags & 0x3400L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.isPasswordMatch
                        viewModelIsPasswordMatch = viewModel.isPasswordMatch;
                    }
                    updateRegistration(10, viewModelIsPasswordMatch);


                    if (viewModelIsPasswordMatch != null) {
                        // read viewModel.isPasswordMatch.get()
                        viewModelIsPasswordMatchGet = viewModelIsPasswordMatch.get();
                    }
                if((dirtyFlags & 0x3400L) != 0) {
                    if(viewModelIsPasswordMatchGet) {
                            dirtyFlags |= 0x80000L;
                    }
                    else {
                            dirtyFlags |= 0x40000L;
                    }
                }


                    // read viewModel.isPasswordMatch.get() ? @drawable/text_underline : @drawable/bg_input_error
                    llPasswordRepeatBackground = ((androidx.appcompat.content.res.AppCompatResources.getDrawable(llPasswordRepeat.getContext(), viewModelIsPasswordMatchGet
                        ? R.drawable.text_underline
                        : R.drawable.bg_input_error)));
            }
            // Reads validateCode under index 11 for etValidateCode.
            if ((dirtyFlags & 0x3800L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.validateCode
                        viewModelValidateCode = viewModel.validateCode;
                    }
                    updateRegistration(11, viewModelValidateCode);

                    if (viewModelValidateCode != null) {
                        // read viewModel.validateCode.get()
                        viewModelValidateCodeGet = viewModelValidateCode.get();
                    }
            }
        }
        // The write phase below uses the same masks as the read phase, so each view is touched
        // only when its source bit, the model bit or the full-pass bit is set.
        if ((dirtyFlags & 0x3004L) != 0) {

            cn.sylato.mvvm.binding.viewadapter.image.ViewAdapter.setImageUri(this.codeImg, viewModelValidCodeImgUrlGet, 0);
        }
        // Rebinds every click and text-change command together. When the model is null, null
        // commands are passed.
        if ((dirtyFlags & 0x3000L) != 0) {

            cn.sylato.mvvm.binding.viewadapter.view.ViewAdapter.onClickCommand(this.codeImg, viewModelValidCodeOnClickCommand, false);
            cn.sylato.mvvm.binding.viewadapter.edittext.ViewAdapter.addTextChangedListener(this.etRegPassword, viewModelOnTChangeCommand);
            cn.sylato.mvvm.binding.viewadapter.edittext.ViewAdapter.addTextChangedListener(this.etRegPasswordRepeat, viewModelOnTChangeCommand2);
            cn.sylato.mvvm.binding.viewadapter.edittext.ViewAdapter.addTextChangedListener(this.etValidateCode, viewModelOnTChangeCommand3);
            cn.sylato.mvvm.binding.viewadapter.view.ViewAdapter.onClickCommand(this.ivEye, viewModelPasswordShowSwitchOnClickCommand, false);
            cn.sylato.mvvm.binding.viewadapter.view.ViewAdapter.onClickCommand(this.ivEye2, viewModelPassword2ShowSwitchOnClickCommand, false);
            cn.sylato.mvvm.binding.viewadapter.view.ViewAdapter.onClickCommand(this.mboundView11, viewModelRegisterOnClickCommand, false);
            cn.sylato.mvvm.binding.viewadapter.view.ViewAdapter.onClickCommand(this.mboundView12, viewModelBackOnClickCommand, false);
            cn.sylato.mvvm.binding.viewadapter.view.ViewAdapter.onClickCommand(this.mboundView14, viewModelHelpOnClickCommand, false);
        }
        if ((dirtyFlags & 0x3100L) != 0) {

            // The password field's text follows viewModel.password; the inverse listener carries
            // user edits back the other way.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.etRegPassword, viewModelPasswordGet);
        }
        // Only the full-pass bit attaches the watchers, so this happens once after construction
        // and not again on setViewModel. The listeners look up mViewModel at event time, so one
        // attachment is enough.
        if ((dirtyFlags & 0x2000L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.etRegPassword, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, etRegPasswordandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.etRegPasswordRepeat, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, etRegPasswordRepeatandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.etValidateCode, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, etValidateCodeandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.mboundView10, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, mboundView10androidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.mboundView13, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, mboundView13androidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.mboundView7, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, mboundView7androidTextAttrChanged);
        }
        if ((dirtyFlags & 0x3010L) != 0) {

            // Fills the repeat-password field from password2.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.etRegPasswordRepeat, viewModelPassword2Get);
        }
        if ((dirtyFlags & 0x3800L) != 0) {

            // Fills the code field from validateCode.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.etValidateCode, viewModelValidateCodeGet);
        }
        if ((dirtyFlags & 0x3001L) != 0) {

            // Applies the drawable picked from isPasswordValid during the read phase.
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.llPassword, llPasswordBackground);
        }
        if ((dirtyFlags & 0x3400L) != 0) {

            // Applies the drawable picked from isPasswordMatch.
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.llPasswordRepeat, llPasswordRepeatBackground);
        }
        if ((dirtyFlags & 0x3200L) != 0) {

            // The tip text and its colour below are gated separately, by 0x200 and 0x40, so each
            // can update without the other.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView10, viewModelValidateCodeTipGet);
        }
        if ((dirtyFlags & 0x3040L) != 0) {

            // Applies the colour picked from isValidCode.
            this.mboundView10.setTextColor(mboundView10TextColor);
        }
        if ((dirtyFlags & 0x3008L) != 0) {

            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.mboundView11, mboundView11Background);
            // Makes the button clickable or not together with its look, all from the one
            // regBtnClickable value read above.
            this.mboundView11.setClickable(viewModelRegBtnClickableGet);
            this.mboundView11.setTextColor(mboundView11TextColor);
        }
        if ((dirtyFlags & 0x3020L) != 0) {

            // Fills mboundView13 from local.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView13, viewModelLocalGet);
        }
        if ((dirtyFlags & 0x3080L) != 0) {

            // Fills the error label from errText. Its colour is applied separately under
            // isPasswordError's bit.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView7, viewModelErrTextGet);
        }
        if ((dirtyFlags & 0x3002L) != 0) {

            // Applies the red or gray colour chosen from isPasswordError.
            this.mboundView7.setTextColor(mboundView7TextColor);
        }
    }
    /* flag mapping
        flag 0 (0x1L): viewModel.isPasswordValid
        flag 1 (0x2L): viewModel.isPasswordError
        flag 2 (0x4L): viewModel.validCodeImgUrl
        flag 3 (0x8L): viewModel.regBtnClickable
        flag 4 (0x10L): viewModel.password2
        flag 5 (0x20L): viewModel.local
        flag 6 (0x40L): viewModel.isValidCode
        flag 7 (0x80L): viewModel.errText
        flag 8 (0x100L): viewModel.password
        flag 9 (0x200L): viewModel.validateCodeTip
        flag 10 (0x400L): viewModel.isPasswordMatch
        flag 11 (0x800L): viewModel.validateCode
        flag 12 (0x1000L): viewModel
        flag 13 (0x2000L): null
    flag mapping end*/
}
