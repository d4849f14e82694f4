/*
 * Keeps the register password screen in step with its view model through a dirty-bit scheme.
 * setViewModel, invalidateAll and onFieldChange set bits in mDirtyFlags and ask for a rebind.
 * executeBindings later takes and clears those bits under the lock and refreshes only the views
 * whose bits are set. Eight observables of the view model are registered as local fields 0 to 7,
 * so a change in one of them reaches onFieldChange and sets bit 1L << id. The two password boxes
 * also write back: their text watchers, attached on a full pass, push the typed text into password
 * and password2, while click and text-change commands are rebound whenever the view model changes.
 */
package com.eldania.uboxpro.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import cn.sylato.login.BR;
import cn.sylato.login.R;
import cn.sylato.login.register.RegisterPasswordViewModel;
import cn.sylato.mvvm.binding.command.BindingCommand;

/**
 * Binds activity_mv_register_password to RegisterPasswordViewModel: back, country, the password
 * twice (both ways, with their eyes and error underlines), the error text and Finish.
 */
public class ActivityMvRegistePasswordBindingImpl extends ActivityMvRegistePasswordBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // These views have ids but no binding expression; mapBindings puts ll_logo in slot 12 and
        // iv_logo in slot 13, which is why the array has 14 slots and the superclass receives
        // bindings[12] and bindings[13].
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.ll_logo, 12);
        sViewsWithIds.put(R.id.iv_logo, 13);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    /**
     * These bound views are kept only in this class, each at the bindings index in its name; for
     * example, mboundView9 is bindings[9], which shows errText.
     */
    @NonNull
    private final android.widget.ImageView mboundView1;
    @NonNull
    private final android.widget.TextView mboundView2;
    @NonNull
    private final android.widget.LinearLayout mboundView3;
    @NonNull
    private final android.widget.TextView mboundView9;
    @NonNull
    private final android.widget.TextView mboundView11;
    // Inverse Binding Event Handlers
    private InverseBindingListener etResetPasswordandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.password.get()
            String textString = TextViewBindingAdapter.getTextString(etResetPassword);
            // The write is skipped when no view model is set or its field is null, so typing
            // before setViewModel changes nothing in the model. ObservableField.set notifies local
            // field 2, which marks bit 0x4, so the same text is set back on the next pass.
            RegisterPasswordViewModel viewModel = mViewModel;
            if (viewModel != null && viewModel.password != null) {
                viewModel.password.set(textString);
            }
        }
    };
    private InverseBindingListener etResetPassword2androidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.password2.get()
            String textString = TextViewBindingAdapter.getTextString(etResetPassword2);
            // Works like the first box, but for password2; its write-back marks bit 0x10 through
            // local field 4.
            RegisterPasswordViewModel viewModel = mViewModel;
            if (viewModel != null && viewModel.password2 != null) {
                viewModel.password2.set(textString);
            }
        }
    };

    public ActivityMvRegistePasswordBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Fills a 14-slot array: slots 0 to 11 come from the layout's bound views, and slots 12
        // and 13 come from sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }
    private ActivityMvRegistePasswordBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 8 is the count of observable local fields, ids 0 to 7, which matches the registrations
        // in executeBindings and the bound checked in onFieldChange.
        super(bindingComponent, root, 8
            , (android.widget.Button) bindings[10]
            , (android.widget.EditText) bindings[4]
            , (android.widget.EditText) bindings[7]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.ImageView) bindings[13]
            , (android.widget.LinearLayout) bindings[12]
            , (android.widget.LinearLayout) bindings[6]
            );
        // Clears the tag each bound view carried in the layout so that mapBindings could find it.
        this.btnFinish.setTag(null);
        this.etResetPassword.setTag(null);
        this.etResetPassword2.setTag(null);
        this.ivEye.setTag(null);
        this.ivEye2.setTag(null);
        this.llUserinfoPassword.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.ImageView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.LinearLayout) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView9 = (android.widget.TextView) bindings[9];
        this.mboundView9.setTag(null);
        this.mboundView11 = (android.widget.TextView) bindings[11];
        this.mboundView11.setTag(null);
        setRootTag(root);
        // invalidateAll replaces the all-ones initial value with 0x200 alone, and that bit makes
        // the first pass run every block, including the one that attaches the text watchers.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Dirty bits: 0x1 local, 0x2 isPasswordValid, 0x4 password, 0x8 isPasswordMatch,
                // 0x10 password2, 0x20 errText, 0x40 isPasswordError, 0x80 finishBtnClickable,
                // 0x100 viewModel, 0x200 everything.
                mDirtyFlags = 0x200L;
        }
        // requestRebind schedules executeBindings rather than running it here, so several changes
        // in a row share one pass.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, whether from a model change or a full invalidation, means
            // executeBindings still has work to do.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only the viewModel variable is known here; any other id returns false and leaves the
        // binding unchanged.
        if (BR.viewModel == variableId) {
            setViewModel((RegisterPasswordViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable RegisterPasswordViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x100 is inside all (0x300), so every observable block and the command block run
            // on the next pass. The text-watcher block does not run, because it needs 0x200.
            mDirtyFlags |= 0x100L;
        }
        // Tells observers of this binding about the new view model before the views refresh.
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only whole-object notices (BR._all) from ids 0 to 7 count, and any other id or field
        // returns false. For example, id 5 (errText) sets 1L << 5 = 0x20, and only the error text
        // is redrawn.
        if (localFieldId >= 0 && localFieldId < 8 && fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 1L << localFieldId;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // Reads and clears the bits in one locked step, so a change arriving during this pass sets
        // fresh bits and is drawn on the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        RegisterPasswordViewModel viewModel = mViewModel;
        // 0x300 is the view-model bit 0x100 plus the full-pass bit 0x200; each block below also
        // runs on its own field bit.
        long all = 0x300L;
        // With no view model every observable is null, so texts become null and every boolean
        // reads as false. Both password rows then get bg_input_error, and Finish is unclickable.
        ObservableField<String> local = viewModel != null ? viewModel.local : null;
        ObservableBoolean isPasswordValid = viewModel != null ? viewModel.isPasswordValid : null;
        ObservableField<String> password = viewModel != null ? viewModel.password : null;
        ObservableBoolean isPasswordMatch = viewModel != null ? viewModel.isPasswordMatch : null;
        ObservableField<String> password2 = viewModel != null ? viewModel.password2 : null;
        ObservableField<String> errText = viewModel != null ? viewModel.errText : null;
        ObservableBoolean isPasswordError = viewModel != null ? viewModel.isPasswordError : null;
        ObservableBoolean finishBtnClickable = viewModel != null ? viewModel.finishBtnClickable : null;

        if ((dirtyFlags & (all | 0x1L)) != 0) {
            // updateRegistration points the listener for local id 0 at the current local field, so
            // after a view model change, changes from the old object no longer mark bits here.
            updateRegistration(0, local);
            TextViewBindingAdapter.setText(this.mboundView2, local != null ? local.get() : null);
        }
        if ((dirtyFlags & (all | 0x2L)) != 0) {
            // When isPasswordValid is false or missing, the first password row gets
            // bg_input_error; otherwise it gets text_underline.
            updateRegistration(1, isPasswordValid);
            // read viewModel.isPasswordValid.get() ? @drawable/text_underline : @drawable/bg_input_error
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.mboundView3, AppCompatResources.getDrawable(mboundView3.getContext(),
                    isPasswordValid != null && isPasswordValid.get() ? R.drawable.text_underline : R.drawable.bg_input_error));
        }
        if ((dirtyFlags & (all | 0x4L)) != 0) {
            updateRegistration(2, password);
            TextViewBindingAdapter.setText(this.etResetPassword, password != null ? password.get() : null);
        }
        if ((dirtyFlags & (all | 0x8L)) != 0) {
            updateRegistration(3, isPasswordMatch);
            // The second row follows the same rule: it gets text_underline only while
            // isPasswordMatch is true.
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.llUserinfoPassword, AppCompatResources.getDrawable(llUserinfoPassword.getContext(),
                    isPasswordMatch != null && isPasswordMatch.get() ? R.drawable.text_underline : R.drawable.bg_input_error));
        }
        if ((dirtyFlags & (all | 0x10L)) != 0) {
            updateRegistration(4, password2);
            TextViewBindingAdapter.setText(this.etResetPassword2, password2 != null ? password2.get() : null);
        }
        if ((dirtyFlags & (all | 0x20L)) != 0) {
            updateRegistration(5, errText);
            TextViewBindingAdapter.setText(this.mboundView9, errText != null ? errText.get() : null);
        }
        if ((dirtyFlags & (all | 0x40L)) != 0) {
            updateRegistration(6, isPasswordError);
            // read viewModel.isPasswordError.get() ? @color/red : @color/color_bg
            this.mboundView9.setTextColor(getColorFromResource(mboundView9, isPasswordError != null && isPasswordError.get() ? R.color.red : R.color.color_bg));
        }
        if ((dirtyFlags & (all | 0x80L)) != 0) {
            updateRegistration(7, finishBtnClickable);
            // One value drives three properties of Finish. False makes it unclickable, with
            // white_or_white_4c text on bg_btn_radius_blue; true gives white text on
            // comm_btn_blue.
            boolean clickable = finishBtnClickable != null && finishBtnClickable.get();
            this.btnFinish.setClickable(clickable);
            this.btnFinish.setTextColor(getColorFromResource(btnFinish, clickable ? R.color.white : R.color.white_or_white_4c));
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.btnFinish, AppCompatResources.getDrawable(btnFinish.getContext(),
                    clickable ? R.drawable.comm_btn_blue : R.drawable.bg_btn_radius_blue));
        }
        if ((dirtyFlags & all) != 0) {
            // Commands are rebound only when the view model changes or on a full pass; with no
            // view model, each view gets a null command.
            cn.sylato.mvvm.binding.viewadapter.view.ViewAdapter.onClickCommand(this.mboundView1, viewModel != null ? viewModel.backOnClickCommand : null, false);
            cn.sylato.mvvm.binding.viewadapter.view.ViewAdapter.onClickCommand(this.mboundView2, viewModel != null ? viewModel.localOnClickCommand : null, false);
            cn.sylato.mvvm.binding.viewadapter.edittext.ViewAdapter.addTextChangedListener(this.etResetPassword, (BindingCommand) (viewModel != null ? viewModel.onTChangeCommand : null));
            cn.sylato.mvvm.binding.viewadapter.edittext.ViewAdapter.addTextChangedListener(this.etResetPassword2, (BindingCommand) (viewModel != null ? viewModel.onTChangeCommand2 : null));
            cn.sylato.mvvm.binding.viewadapter.view.ViewAdapter.onClickCommand(this.ivEye, viewModel != null ? viewModel.passwordShowSwitchOnClickCommand : null, false);
            cn.sylato.mvvm.binding.viewadapter.view.ViewAdapter.onClickCommand(this.ivEye2, viewModel != null ? viewModel.password2ShowSwitchOnClickCommand : null, false);
            cn.sylato.mvvm.binding.viewadapter.view.ViewAdapter.onClickCommand(this.btnFinish, viewModel != null ? viewModel.finishOnClickCommand : null, false);
            // Finish's clickability is set again after its click command is attached, so in a full
            // pass the last value written comes from finishBtnClickable.
            this.btnFinish.setClickable(finishBtnClickable != null && finishBtnClickable.get());
            cn.sylato.mvvm.binding.viewadapter.view.ViewAdapter.onClickCommand(this.mboundView11, viewModel != null ? viewModel.helpOnClickCommand : null, false);
        }
        if ((dirtyFlags & 0x200L) != 0) {
            // This block runs only when bit 0x200 is set, which among these methods only
            // invalidateAll does; a view model change alone does not re-attach the watchers.
            TextViewBindingAdapter.setTextWatcher(this.etResetPassword, (TextViewBindingAdapter.BeforeTextChanged) null, (TextViewBindingAdapter.OnTextChanged) null, (TextViewBindingAdapter.AfterTextChanged) null, etResetPasswordandroidTextAttrChanged);
            TextViewBindingAdapter.setTextWatcher(this.etResetPassword2, (TextViewBindingAdapter.BeforeTextChanged) null, (TextViewBindingAdapter.OnTextChanged) null, (TextViewBindingAdapter.AfterTextChanged) null, etResetPassword2androidTextAttrChanged);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
