/*
 * Binds the account step of a reset-password screen (an account field, a verification-code field,
 * a send-code button, a tip line, a next button and an included title bar) to a
 * ResetPasswordAccountViewModel. Observable fields on the view model are registered by slot
 * number, and each change sets one bit in mDirtyFlags and asks for a rebind. executeBindings then
 * takes those bits, reads only the affected observables, and pushes text, colours, drawables,
 * visibility, clickability and commands into the views. Text edits flow back through four inverse
 * listeners that write view text into the matching observable fields. All these listeners are
 * attached only on a full invalidate.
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
import androidx.databinding.ObservableInt;
import androidx.databinding.adapters.TextViewBindingAdapter;

import cn.sylato.UBell.R;
import cn.sylato.login.BR;
import cn.sylato.login.resetpassword.ResetPasswordAccountViewModel;
import cn.sylato.mvvm.binding.command.BindingCommand;

import com.eldania.uboxpro.databinding.DetailTitleViewBinding;

/**
 * btnLogin, titleBar and mViewModel are fields of the superclass; this class fills the first two
 * through the super constructor and the last through setViewModel.
 */
public class ActivityMvResetPasswordAccountBindingImpl extends ActivityMvResetPasswordAccountBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Ten slots here must match the view count of 10 passed to mapBindings and the super
        // constructor, since bindings[0..9] are indexed directly below.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(10);
        // The root layout (index 0) includes detail_title_view, whose binding is stored in
        // bindings slot 9 and surfaces as titleBar.
        sIncludes.setIncludes(0,
            new String[] {"detail_title_view"},
            new int[] {9},
            new int[] {R.layout.detail_title_view});
        // No view is found by id; every bound view is located through its binding tag instead.
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    /**
     * Account input: its text is two-way bound to viewModel.accountName, its hint follows
     * hintText, and it carries the onTChangeCommand and onFocusChangeCommand handlers.
     */
    @NonNull
    private final android.widget.EditText mboundView1;
    /**
     * Clear button for the account input; its visibility comes from clearBtnVisibility and a click
     * runs clearInputOnClickCommand.
     */
    @NonNull
    private final android.widget.ImageView mboundView2;
    /**
     * Container around the code input, whose background switches between bg_input_error and
     * text_underline on isCodeErr.
     */
    @NonNull
    private final android.widget.LinearLayout mboundView3;
    /**
     * Verification-code input, two-way bound to viewModel.valiCode, with onCodeTChangeCommand and
     * onFocusChangeCommand2 attached.
     */
    @NonNull
    private final android.widget.EditText mboundView4;
    /**
     * Send-code text button: text from sendCodeText, clickable and colour from
     * sendCodeBtnClickable, click runs sendCodeOnClickCommand.
     */
    @NonNull
    private final android.widget.TextView mboundView5;
    /**
     * Tip line whose text comes from tipText and whose colour is red when isCodeErr is true.
     */
    @NonNull
    private final android.widget.TextView mboundView6;
    /**
     * Help link; its only binding is helpOnClickCommand.
     */
    @NonNull
    private final android.widget.TextView mboundView8;
    // variables
    private InverseBindingListener mboundView1androidTextAttrChanged = new InverseBindingListener() {
        // Called by the text watcher that executeBindings attaches to mboundView1 on a full
        // invalidate; it copies the current text into viewModel.accountName.
        @Override
        public void onChange() {
            // Inverse of viewModel.accountName.get()
            //         is viewModel.accountName.set((java.lang.String) callbackArg_0)
            String callbackArg_0 = TextViewBindingAdapter.getTextString(mboundView1);
            // viewModel
            ResetPasswordAccountViewModel viewModel = mViewModel;
            // viewModel.accountName != null
            boolean viewModelAccountNameJavaLangObjectNull = false;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;

            // With no view model bound yet, the typed text is simply dropped and nothing is
            // written back.
            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {

                viewModelAccountNameJavaLangObjectNull = (viewModel.accountName) != (null);
                if (viewModelAccountNameJavaLangObjectNull) {

                    // Setting the observable notifies this binding through slot 6, which marks bit
                    // 0x40 dirty and later writes the same text back into mboundView1.
                    viewModel.accountName.set(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };
    private InverseBindingListener mboundView4androidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Same two-way path as the account field, for the code input mboundView4 and
            // viewModel.valiCode.
            String callbackArg_0 = TextViewBindingAdapter.getTextString(mboundView4);
            // viewModel
            ResetPasswordAccountViewModel viewModel = mViewModel;
            // viewModel.valiCode != null
            boolean viewModelValiCodeJavaLangObjectNull = false;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;

            // Both the view model and its valiCode field must be non-null before the text is
            // stored.
            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {

                viewModelValiCodeJavaLangObjectNull = (viewModel.valiCode) != (null);
                if (viewModelValiCodeJavaLangObjectNull) {

                    // The set fires onChangeViewModelValiCode (slot 9), so bit 0x200 is raised and
                    // executeBindings re-applies the text.
                    viewModel.valiCode.set(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };
    /**
     * Keeps viewModel.sendCodeText in step with the text shown on mboundView5, even though that
     * view is a TextView rather than an input.
     */
    private InverseBindingListener mboundView5androidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.sendCodeText.get()
            //         is viewModel.sendCodeText.set((java.lang.String) callbackArg_0)
            String callbackArg_0 = TextViewBindingAdapter.getTextString(mboundView5);
            // viewModel.sendCodeText != null
            boolean viewModelSendCodeTextJavaLangObjectNull = false;
            // viewModel
            ResetPasswordAccountViewModel viewModel = mViewModel;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;

            // Null view model or null sendCodeText means the change is ignored.
            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {

                viewModelSendCodeTextJavaLangObjectNull = (viewModel.sendCodeText) != (null);
                if (viewModelSendCodeTextJavaLangObjectNull) {

                    viewModel.sendCodeText.set(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };
    /**
     * Keeps viewModel.tipText in step with the text on the tip line mboundView6.
     */
    private InverseBindingListener mboundView6androidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.tipText.get()
            //         is viewModel.tipText.set((java.lang.String) callbackArg_0)
            String callbackArg_0 = TextViewBindingAdapter.getTextString(mboundView6);
            // viewModel
            ResetPasswordAccountViewModel viewModel = mViewModel;
            // viewModel.tipText != null
            boolean viewModelTipTextJavaLangObjectNull = false;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;

            // Null view model or null tipText means the change is ignored.
            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {

                viewModelTipTextJavaLangObjectNull = (viewModel.tipText) != (null);
                if (viewModelTipTextJavaLangObjectNull) {

                    viewModel.tipText.set(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };

    /**
     * Bit map: 0x1 nextBtnClickable, 0x2 hintText, 0x4 isCodeErr, 0x8 clearBtnVisibility, 0x10
     * titleBar, 0x20 tipText, 0x40 accountName, 0x80 sendCodeText, 0x100 sendCodeBtnClickable,
     * 0x200 valiCode, 0x400 viewModel, 0x800 full invalidate. Starting at -1 sets every bit until
     * the constructor's invalidateAll replaces it with 0x800.
     */
    private long mDirtyFlags = -1L;

    /**
     * Maps the inflated root into a 10-slot array using sIncludes and then hands off to the
     * private constructor.
     */
    public ActivityMvResetPasswordAccountBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    /**
     * Slots 7 and 9 are passed to the superclass as the next button and the included title bar;
     * the remaining slots become the mboundView fields.
     */
    private ActivityMvResetPasswordAccountBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 10
            , (android.widget.Button) bindings[7]
            , (DetailTitleViewBinding) bindings[9]
            );
        // Each mapped view has its tag cleared once it has been located, so the binding tags no
        // longer sit on the views.
        this.btnLogin.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.EditText) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.ImageView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.LinearLayout) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (android.widget.EditText) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (android.widget.TextView) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView6 = (android.widget.TextView) bindings[6];
        this.mboundView6.setTag(null);
        this.mboundView8 = (android.widget.TextView) bindings[8];
        this.mboundView8.setTag(null);
        // Registers the included title bar as a child binding so its own rebinds are driven from
        // this one.
        setContainedBinding(this.titleBar);
        // Tags the root so the binding can be found from its root view.
        setRootTag(root);
        // Schedules the first full pass; without it none of the views or listeners would be bound
        // until a field changed.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Assigning 0x800 rather than OR-ing is enough because every mask checked in
        // executeBindings includes 0x800, so one bit triggers every branch, including the listener
        // setup.
        synchronized(this) {
                mDirtyFlags = 0x800L;
        }
        // The title bar is invalidated too, because its bindings run separately through
        // executeBindingsOn.
        titleBar.invalidateAll();
        requestRebind();
    }

    /**
     * Pending work exists if any local dirty bit is set or if the included title bar reports
     * pending bindings of its own.
     */
    @Override
    public boolean hasPendingBindings() {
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

    /**
     * Only BR.viewModel is accepted; any other id returns false so the caller can tell the
     * variable does not belong to this layout.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.viewModel == variableId) {
            setViewModel((cn.sylato.login.resetpassword.ResetPasswordAccountViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Setting 0x400 matters because every observable branch in executeBindings tests it, so a new
     * view model re-reads and re-registers all of its fields at once.
     */
    @Override
    public void setViewModel(@Nullable cn.sylato.login.resetpassword.ResetPasswordAccountViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x400L;
        }
        // Notifies observers of this binding that the viewModel property changed, before the
        // rebind is queued.
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    /**
     * The lifecycle owner is forwarded to the title bar so the included binding follows the same
     * owner.
     */
    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        titleBar.setLifecycleOwner(lifecycleOwner);
    }

    /**
     * localFieldId is the slot passed to updateRegistration in executeBindings (0 nextBtnClickable
     * through 9 valiCode, with 4 for the title bar); the return value says whether the change
     * dirtied this binding.
     */
    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelNextBtnClickable((androidx.databinding.ObservableBoolean) object, fieldId);
            case 1 :
                return onChangeViewModelHintText((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeViewModelIsCodeErr((androidx.databinding.ObservableBoolean) object, fieldId);
            case 3 :
                return onChangeViewModelClearBtnVisibility((androidx.databinding.ObservableInt) object, fieldId);
            case 4 :
                return onChangeTitleBar((DetailTitleViewBinding) object, fieldId);
            case 5 :
                return onChangeViewModelTipText((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 6 :
                return onChangeViewModelAccountName((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 7 :
                return onChangeViewModelSendCodeText((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 8 :
                return onChangeViewModelSendCodeBtnClickable((androidx.databinding.ObservableBoolean) object, fieldId);
            case 9 :
                return onChangeViewModelValiCode((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
        }
        return false;
    }
    /**
     * ObservableBoolean.set notifies with BR._all, so only that id marks bit 0x1; any other field
     * id is ignored and returns false.
     */
    private boolean onChangeViewModelNextBtnClickable(androidx.databinding.ObservableBoolean ViewModelNextBtnClickable, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelHintText(androidx.databinding.ObservableField<java.lang.String> ViewModelHintText, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelIsCodeErr(androidx.databinding.ObservableBoolean ViewModelIsCodeErr, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelClearBtnVisibility(androidx.databinding.ObservableInt ViewModelClearBtnVisibility, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 4 raises 0x10, which no view-update mask uses; title bar changes take effect through
     * executeBindingsOn(titleBar) at the end of executeBindings.
     */
    private boolean onChangeTitleBar(DetailTitleViewBinding TitleBar, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelTipText(androidx.databinding.ObservableField<java.lang.String> ViewModelTipText, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelAccountName(androidx.databinding.ObservableField<java.lang.String> ViewModelAccountName, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelSendCodeText(androidx.databinding.ObservableField<java.lang.String> ViewModelSendCodeText, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelSendCodeBtnClickable(androidx.databinding.ObservableBoolean ViewModelSendCodeBtnClickable, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelValiCode(androidx.databinding.ObservableField<java.lang.String> ViewModelValiCode, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }

    /**
     * Runs in two phases: first the dirty bits choose which view model values to read and derive,
     * then a second series of mask tests applies only those values to the views.
     */
    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // Taking and clearing the flags under the lock means a change that arrives while this pass
        // runs sets fresh bits and causes another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // viewModel.hintText.get()
        java.lang.String viewModelHintTextGet = null;
        // send code button text color
        int sendCodeTextColor = 0;
        // viewModel.isCodeErr.get()
        boolean viewModelIsCodeErrGet = false;
        // login button text color
        int btnLoginTextColor = 0;
        // viewModel.tipText.get()
        java.lang.String viewModelTipTextGet = null;
        // viewModel.accountName
        ObservableField<java.lang.String> viewModelAccountName = null;
        // viewModel.clearInputOnClickCommand
        BindingCommand viewModelClearInputOnClickCommand = null;
        // viewModel.onCodeTChangeCommand
        BindingCommand<String> viewModelOnCodeTChangeCommand = null;
        // viewModel.hintText
        ObservableField<java.lang.String> viewModelHintText = null;
        // login button background
        Drawable btnLoginBackground = null;
        // viewModel.nextBtnClickable.get()
        boolean viewModelNextBtnClickableGet = false;
        // viewModel.clearBtnVisibility.get()
        int viewModelClearBtnVisibilityInt = 0;
        // viewModel.sendCodeText
        ObservableField<java.lang.String> viewModelSendCodeText = null;
        // viewModel.onFocusChangeCommand
        BindingCommand<Boolean> viewModelOnFocusChangeCommand = null;
        // viewModel.onFocusChangeCommand2
        BindingCommand<Boolean> viewModelOnFocusChangeCommand2 = null;
        // viewModel.sendCodeOnClickCommand
        BindingCommand viewModelSendCodeOnClickCommand = null;
        // viewModel.sendCodeBtnClickable
        ObservableBoolean viewModelSendCodeBtnClickable = null;
        // viewModel.sendCodeBtnClickable.get()
        boolean viewModelSendCodeBtnClickableGet = false;
        // viewModel
        cn.sylato.login.resetpassword.ResetPasswordAccountViewModel viewModel = mViewModel;
        // code input background
        Drawable codeInputBackground = null;
        // viewModel.helpOnClickCommand
        BindingCommand viewModelHelpOnClickCommand = null;
        // viewModel.tipText
        ObservableField<java.lang.String> viewModelTipText = null;
        // viewModel.clearBtnVisibility
        ObservableInt viewModelClearBtnVisibility = null;
        // tip text color
        int tipTextColor = 0;
        // viewModel.accountName.get()
        java.lang.String viewModelAccountNameGet = null;
        // viewModel.onTChangeCommand
        BindingCommand<String> viewModelOnTChangeCommand = null;
        // viewModel.nextBtnClickable
        ObservableBoolean viewModelNextBtnClickable = null;
        // viewModel.isCodeErr
        ObservableBoolean viewModelIsCodeErr = null;
        // viewModel.valiCode.get()
        java.lang.String viewModelValiCodeGet = null;
        // viewModel.sendCodeText.get()
        java.lang.String viewModelSendCodeTextGet = null;
        // viewModel.nextOnClickCommand
        BindingCommand viewModelNextOnClickCommand = null;
        // viewModel.valiCode
        ObservableField<java.lang.String> viewModelValiCode = null;

        // 0xfef is every bit from 0x1 to 0x800 except the title bar's 0x10, so a change that only
        // dirties the title bar skips all reads here.
        if ((dirtyFlags & 0xfefL) != 0) {

            // 0xc00 is the view model and full-invalidate bits; command objects are not observable
            // and are only re-read when one of these is set. With a null view model they stay
            // null.
            if ((dirtyFlags & 0xc00L) != 0 && viewModel != null) {
                viewModelSendCodeOnClickCommand = viewModel.sendCodeOnClickCommand;
                viewModelNextOnClickCommand = viewModel.nextOnClickCommand;
                viewModelHelpOnClickCommand = viewModel.helpOnClickCommand;
                viewModelClearInputOnClickCommand = viewModel.clearInputOnClickCommand;
                viewModelOnCodeTChangeCommand = viewModel.onCodeTChangeCommand;
                viewModelOnFocusChangeCommand = viewModel.onFocusChangeCommand;
                viewModelOnTChangeCommand = viewModel.onTChangeCommand;
                viewModelOnFocusChangeCommand2 = viewModel.onFocusChangeCommand2;
            }
            // 0xc01 matches a nextBtnClickable change, a new view model or a full invalidate.
            // Example: the flag turns true, dirty is 0x1, so this branch picks the white text
            // colour and the comm_btn_blue background for btnLogin.
            if ((dirtyFlags & 0xc01L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.nextBtnClickable
                        viewModelNextBtnClickable = viewModel.nextBtnClickable;
                    }
                    // Re-registering slot 0 moves the listener to the current observable; a null
                    // value drops the listener from the previous one.
                    updateRegistration(0, viewModelNextBtnClickable);


                    // A null observable leaves the flag false, so the button gets the
                    // white_or_white_4c colour and the bg_btn_radius_blue background.
                    if (viewModelNextBtnClickable != null) {
                        // read viewModel.nextBtnClickable.get()
                        viewModelNextBtnClickableGet = viewModelNextBtnClickable.get();
                    }
                    if((dirtyFlags & 0xc01L) != 0) {
                        if(viewModelNextBtnClickableGet) {
                                dirtyFlags |= 0xa0000L;
                        }
                        else {
                                dirtyFlags |= 0x50000L;
                        }
                    }


                    // read viewModel.nextBtnClickable.get() ? @color/white : @color/white_or_white_4c
                    btnLoginTextColor = ((viewModelNextBtnClickableGet) ? (getColorFromResource(this.btnLogin, cn.sylato.login.R.color.white)) : (getColorFromResource(this.btnLogin, cn.sylato.login.R.color.white_or_white_4c)));

                    // read viewModel.nextBtnClickable.get() ? @drawable/comm_btn_blue : @drawable/bg_btn_radius_blue
                    btnLoginBackground = ((viewModelNextBtnClickableGet) ? (AppCompatResources.getDrawable(btnLogin.getContext(), cn.sylato.login.R.drawable.comm_btn_blue)) : (AppCompatResources.getDrawable(btnLogin.getContext(), cn.sylato.login.R.drawable.bg_btn_radius_blue)));
            }
            // Re-reads hintText for mboundView1; a null view model leaves the hint null.
            if ((dirtyFlags & 0xc02L) != 0) {


                    if (viewModel != null) {
                        // read viewModel.hintText
                        viewModelHintText = viewModel.hintText;
                    }
                    updateRegistration(1, viewModelHintText);


                    if (viewModelHintText != null) {
                        // read viewModel.hintText.get()
                        viewModelHintTextGet = viewModelHintText.get();
                    }
            }
            // Example: isCodeErr becomes true, so dirty is 0x4 and only this branch runs among the
            // reads; 0xc01 & 0x4 is 0. The code container then gets bg_input_error and the tip
            // line turns red; when false they get text_underline and color_bg.
            if ((dirtyFlags & 0xc04L) != 0) {


                    if (viewModel != null) {
                        // read viewModel.isCodeErr
                        viewModelIsCodeErr = viewModel.isCodeErr;
                    }
                    updateRegistration(2, viewModelIsCodeErr);


                    if (viewModelIsCodeErr != null) {
                        // read viewModel.isCodeErr.get()
                        viewModelIsCodeErrGet = viewModelIsCodeErr.get();
                    }
                    if((dirtyFlags & 0xc04L) != 0) {
                        if(viewModelIsCodeErrGet) {
                                dirtyFlags |= 0xa000L;
                        }
                        else {
                                dirtyFlags |= 0x5000L;
                        }
                    }


                    // read viewModel.isCodeErr.get() ? @drawable/bg_input_error : @drawable/text_underline
                    codeInputBackground = ((viewModelIsCodeErrGet) ? (AppCompatResources.getDrawable(mboundView3.getContext(), cn.sylato.login.R.drawable.bg_input_error)) : (AppCompatResources.getDrawable(mboundView3.getContext(), cn.sylato.login.R.drawable.text_underline)));

                    // read viewModel.isCodeErr.get() ? @color/red : @color/color_bg
                    tipTextColor = ((viewModelIsCodeErrGet) ? (getColorFromResource(this.mboundView6, cn.sylato.login.R.color.red)) : (getColorFromResource(this.mboundView6, cn.sylato.login.R.color.color_bg)));
            }
            // Re-reads clearBtnVisibility; with no view model the default of 0 is applied, which
            // is View.VISIBLE.
            if ((dirtyFlags & 0xc08L) != 0) {


                    if (viewModel != null) {
                        // read viewModel.clearBtnVisibility
                        viewModelClearBtnVisibility = viewModel.clearBtnVisibility;
                    }
                    updateRegistration(3, viewModelClearBtnVisibility);


                    if (viewModelClearBtnVisibility != null) {
                        // read viewModel.clearBtnVisibility.get()
                        viewModelClearBtnVisibilityInt = viewModelClearBtnVisibility.get();
                    }
            }
            // Re-reads tipText, registered under slot 5.
            if ((dirtyFlags & 0xc20L) != 0) {


                    if (viewModel != null) {
                        // read viewModel.tipText
                        viewModelTipText = viewModel.tipText;
                    }
                    updateRegistration(5, viewModelTipText);


                    if (viewModelTipText != null) {
                        // read viewModel.tipText.get()
                        viewModelTipTextGet = viewModelTipText.get();
                    }
            }
            // Re-reads accountName under slot 6, the same observable that the mboundView1 inverse
            // listener writes to.
            if ((dirtyFlags & 0xc40L) != 0) {


                    if (viewModel != null) {
                        // read viewModel.accountName
                        viewModelAccountName = viewModel.accountName;
                    }
                    updateRegistration(6, viewModelAccountName);


                    if (viewModelAccountName != null) {
                        // read viewModel.accountName.get()
                        viewModelAccountNameGet = viewModelAccountName.get();
                    }
            }
            // Re-reads sendCodeText under slot 7 for mboundView5.
            if ((dirtyFlags & 0xc80L) != 0) {


                    if (viewModel != null) {
                        // read viewModel.sendCodeText
                        viewModelSendCodeText = viewModel.sendCodeText;
                    }
                    updateRegistration(7, viewModelSendCodeText);


                    if (viewModelSendCodeText != null) {
                        // read viewModel.sendCodeText.get()
                        viewModelSendCodeTextGet = viewModelSendCodeText.get();
                    }
            }
            // 0xd00 combines the sendCodeBtnClickable bit 0x100 with 0xc00; the flag selects the
            // skin_color_primary_blue_00c2f3 colour when true and comm_line_ddd_or_666 when false.
            if ((dirtyFlags & 0xd00L) != 0) {


                    if (viewModel != null) {
                        // read viewModel.sendCodeBtnClickable
                        viewModelSendCodeBtnClickable = viewModel.sendCodeBtnClickable;
                    }
                    updateRegistration(8, viewModelSendCodeBtnClickable);


                    if (viewModelSendCodeBtnClickable != null) {
                        // read viewModel.sendCodeBtnClickable.get()
                        viewModelSendCodeBtnClickableGet = viewModelSendCodeBtnClickable.get();
                    }
                    if((dirtyFlags & 0xd00L) != 0) {
                        if(viewModelSendCodeBtnClickableGet) {
                                dirtyFlags |= 0x200000L;
                        }
                        else {
                                dirtyFlags |= 0x100000L;
                        }
                    }


                    // read viewModel.sendCodeBtnClickable.get() ? @color/skin_color_primary_blue_00c2f3 : @color/comm_line_ddd_or_666
                    sendCodeTextColor = ((viewModelSendCodeBtnClickableGet) ? (getColorFromResource(this.mboundView5, cn.sylato.login.R.color.skin_color_primary_blue_00c2f3)) : (getColorFromResource(this.mboundView5, cn.sylato.login.R.color.comm_line_ddd_or_666)));
            }
            // 0xe00 combines the valiCode bit 0x200 with 0xc00; valiCode is registered under slot
            // 9.
            if ((dirtyFlags & 0xe00L) != 0) {


                    if (viewModel != null) {
                        // read viewModel.valiCode
                        viewModelValiCode = viewModel.valiCode;
                    }
                    updateRegistration(9, viewModelValiCode);


                    if (viewModelValiCode != null) {
                        // read viewModel.valiCode.get()
                        viewModelValiCodeGet = viewModelValiCode.get();
                    }
            }
        }
        // Apply phase: each block below repeats the mask used in the read phase, so it only
        // touches views whose values were just recomputed.
        if ((dirtyFlags & 0xc01L) != 0) {

            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.btnLogin, btnLoginBackground);
            // Clickability follows nextBtnClickable directly, so a disabled look and a disabled
            // button always come from the same value.
            this.btnLogin.setClickable(viewModelNextBtnClickableGet);
            this.btnLogin.setTextColor(btnLoginTextColor);
        }
        // Commands are attached only for a new view model or a full invalidate. Whenever this
        // block runs, 0xc01 also matched, so viewModelNextBtnClickableGet below holds a freshly
        // read value.
        if ((dirtyFlags & 0xc00L) != 0) {

            cn.sylato.mvvm.binding.viewadapter.view.ViewAdapter.onClickCommand(this.btnLogin, viewModelNextOnClickCommand, false);
            // Applied again after the click command is attached, so the button's clickable state
            // is set last from nextBtnClickable.
            this.btnLogin.setClickable(viewModelNextBtnClickableGet);
            cn.sylato.mvvm.binding.viewadapter.edittext.ViewAdapter.addTextChangedListener(this.mboundView1, viewModelOnTChangeCommand);
            cn.sylato.mvvm.binding.viewadapter.view.ViewAdapter.onFocusChangeCommand(this.mboundView1, viewModelOnFocusChangeCommand);
            cn.sylato.mvvm.binding.viewadapter.view.ViewAdapter.onClickCommand(this.mboundView2, viewModelClearInputOnClickCommand, false);
            cn.sylato.mvvm.binding.viewadapter.edittext.ViewAdapter.addTextChangedListener(this.mboundView4, viewModelOnCodeTChangeCommand);
            cn.sylato.mvvm.binding.viewadapter.view.ViewAdapter.onFocusChangeCommand(this.mboundView4, viewModelOnFocusChangeCommand2);
            cn.sylato.mvvm.binding.viewadapter.view.ViewAdapter.onClickCommand(this.mboundView5, viewModelSendCodeOnClickCommand, false);
            cn.sylato.mvvm.binding.viewadapter.view.ViewAdapter.onClickCommand(this.mboundView8, viewModelHelpOnClickCommand, false);
        }
        // Writes accountName into the input; this is also how text set by the inverse listener is
        // written back into mboundView1.
        if ((dirtyFlags & 0xc40L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, viewModelAccountNameGet);
        }
        if ((dirtyFlags & 0xc02L) != 0) {

            this.mboundView1.setHint(viewModelHintTextGet);
        }
        // Text watchers are attached only on a full invalidate, which happens once from the
        // constructor, so the four inverse listeners are not stacked on every rebind.
        if ((dirtyFlags & 0x800L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.mboundView1, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, mboundView1androidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.mboundView4, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, mboundView4androidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.mboundView5, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, mboundView5androidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.mboundView6, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, mboundView6androidTextAttrChanged);
        }
        // Visibility value is passed through unchanged from the ObservableInt.
        if ((dirtyFlags & 0xc08L) != 0) {

            this.mboundView2.setVisibility(viewModelClearBtnVisibilityInt);
        }
        // Background and tip colour are set together because both are derived from the same
        // isCodeErr read.
        if ((dirtyFlags & 0xc04L) != 0) {

            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.mboundView3, codeInputBackground);
            this.mboundView6.setTextColor(tipTextColor);
        }
        // Writes valiCode into the code input; a null view model clears it to null text.
        if ((dirtyFlags & 0xe00L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView4, viewModelValiCodeGet);
        }
        if ((dirtyFlags & 0xc80L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView5, viewModelSendCodeTextGet);
        }
        // Clickability and colour of the send-code button both come from the single
        // sendCodeBtnClickable read.
        if ((dirtyFlags & 0xd00L) != 0) {

            this.mboundView5.setClickable(viewModelSendCodeBtnClickableGet);
            this.mboundView5.setTextColor(sendCodeTextColor);
        }
        if ((dirtyFlags & 0xc20L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView6, viewModelTipTextGet);
        }
        // Runs the included title bar's pending bindings last; this is the only place its changes
        // (bit 0x10) take effect.
        executeBindingsOn(titleBar);
    }
}
