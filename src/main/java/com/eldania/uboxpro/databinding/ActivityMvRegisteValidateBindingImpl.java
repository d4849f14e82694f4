/*
 * Keeps the register code screen in step with RegisterValidateViewModel through a dirty-bit
 * scheme. setViewModel, invalidateAll and onFieldChange set bits in mDirtyFlags, and
 * executeBindings clears them and refreshes only the views those bits name. Six observables are
 * local fields 0 to 5 and map to bits 0x1 to 0x20; 0x40 marks a new view model and 0x80 a full
 * pass. The code box mboundView4 writes its text back into validCode through a watcher attached
 * only on full passes.
 */
package com.eldania.uboxpro.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import cn.sylato.login.BR;
import cn.sylato.login.register.RegisterValidateViewModel;
import cn.sylato.mvvm.binding.command.BindingCommand;

/**
 * Binds activity_mv_register_validate to RegisterValidateViewModel: back, country, the tip naming
 * where the code went, the code (both ways), the resend label and Next.
 */
public class ActivityMvRegisteValidateBindingImpl extends ActivityMvRegisteValidateBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * No view outside the bound ones needs an id, so mapBindings fills only slots 0 to 7.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    /**
     * Every view this binding touches is held here, each at the bindings index in its name.
     */
    @NonNull
    private final android.widget.ImageView mboundView1;
    @NonNull
    private final android.widget.TextView mboundView2;
    @NonNull
    private final android.widget.TextView mboundView3;
    @NonNull
    private final android.widget.EditText mboundView4;
    @NonNull
    private final android.widget.TextView mboundView5;
    @NonNull
    private final android.widget.Button mboundView6;
    @NonNull
    private final android.widget.TextView mboundView7;
    // Inverse Binding Event Handlers
    private InverseBindingListener mboundView4androidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.validCode.get()
            String textString = TextViewBindingAdapter.getTextString(mboundView4);
            // Nothing is written without a view model or with a null validCode. A write marks bit
            // 0x4 through local field 2, so the code text is set back on the next pass.
            RegisterValidateViewModel viewModel = mViewModel;
            if (viewModel != null && viewModel.validCode != null) {
                viewModel.validCode.set(textString);
            }
        }
    };

    public ActivityMvRegisteValidateBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The array has eight slots, one per bound view, because sViewsWithIds is null.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private ActivityMvRegisteValidateBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // There are 6 local fields, ids 0 to 5, matching the registrations in executeBindings and
        // the bound checked in onFieldChange.
        super(bindingComponent, root, 6);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.ImageView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (android.widget.EditText) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (android.widget.TextView) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView6 = (android.widget.Button) bindings[6];
        this.mboundView6.setTag(null);
        this.mboundView7 = (android.widget.TextView) bindings[7];
        this.mboundView7.setTag(null);
        setRootTag(root);
        // Sets only 0x80, so the first pass runs every block and also attaches the code box
        // watcher.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Dirty bits: 0x1 local, 0x2 validCodeTxtTip, 0x4 validCode, 0x8 validCodeTxt,
                // 0x10 validCodeEnabled, 0x20 regBtnClickable, 0x40 viewModel, 0x80 everything.
                mDirtyFlags = 0x80L;
        }
        // Schedules executeBindings rather than running it at once.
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
        // Any variable id other than viewModel returns false.
        if (BR.viewModel == variableId) {
            setViewModel((RegisterValidateViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable RegisterValidateViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x40 lies inside all (0xc0), so every observable block and the command block run
            // on the next pass, while the watcher block waits for 0x80.
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // For example, validCodeEnabled is id 4: a whole-object notice sets 1L << 4 = 0x10, and
        // only the resend label's text-independent enabled state is redone. Other ids or field ids
        // return false.
        if (localFieldId >= 0 && localFieldId < 6 && fieldId == BR._all) {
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
        synchronized(this) {
            // Reads and clears the bits in one locked step, so a change arriving mid-pass sets
            // fresh bits for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        RegisterValidateViewModel viewModel = mViewModel;
        // 0xc0 is 0x40 (view model) plus 0x80 (full pass).
        long all = 0xc0L;
        // With a null view model, all six observables are null: texts clear, and both booleans
        // read false, so the resend label is disabled and Next is unclickable.
        ObservableField<String> local = viewModel != null ? viewModel.local : null;
        ObservableField<String> validCodeTxtTip = viewModel != null ? viewModel.validCodeTxtTip : null;
        ObservableField<String> validCode = viewModel != null ? viewModel.validCode : null;
        ObservableField<String> validCodeTxt = viewModel != null ? viewModel.validCodeTxt : null;
        ObservableBoolean validCodeEnabled = viewModel != null ? viewModel.validCodeEnabled : null;
        ObservableBoolean regBtnClickable = viewModel != null ? viewModel.regBtnClickable : null;

        if ((dirtyFlags & (all | 0x1L)) != 0) {
            // updateRegistration moves the listener for id 0 to the current local field, so the
            // old view model's field no longer marks bits here.
            updateRegistration(0, local);
            TextViewBindingAdapter.setText(this.mboundView2, local != null ? local.get() : null);
        }
        if ((dirtyFlags & (all | 0x2L)) != 0) {
            updateRegistration(1, validCodeTxtTip);
            TextViewBindingAdapter.setText(this.mboundView3, validCodeTxtTip != null ? validCodeTxtTip.get() : null);
        }
        if ((dirtyFlags & (all | 0x4L)) != 0) {
            updateRegistration(2, validCode);
            TextViewBindingAdapter.setText(this.mboundView4, validCode != null ? validCode.get() : null);
        }
        if ((dirtyFlags & (all | 0x8L)) != 0) {
            updateRegistration(3, validCodeTxt);
            TextViewBindingAdapter.setText(this.mboundView5, validCodeTxt != null ? validCodeTxt.get() : null);
        }
        if ((dirtyFlags & (all | 0x10L)) != 0) {
            updateRegistration(4, validCodeEnabled);
            // validCodeEnabled drives only the enabled state of mboundView5, which also receives
            // validateOnClickCommand below.
            this.mboundView5.setEnabled(validCodeEnabled != null && validCodeEnabled.get());
        }
        if ((dirtyFlags & (all | 0x20L)) != 0) {
            updateRegistration(5, regBtnClickable);
            // Only Next's clickability is bound; its text and background are not.
            this.mboundView6.setClickable(regBtnClickable != null && regBtnClickable.get());
        }
        if ((dirtyFlags & all) != 0) {
            cn.sylato.mvvm.binding.viewadapter.view.ViewAdapter.onClickCommand(this.mboundView1, viewModel != null ? viewModel.backOnClickCommand : null, false);
            cn.sylato.mvvm.binding.viewadapter.view.ViewAdapter.onClickCommand(this.mboundView2, viewModel != null ? viewModel.localOnClickCommand : null, false);
            cn.sylato.mvvm.binding.viewadapter.edittext.ViewAdapter.addTextChangedListener(this.mboundView4, (BindingCommand) (viewModel != null ? viewModel.onTChangeCommand : null));
            cn.sylato.mvvm.binding.viewadapter.view.ViewAdapter.onClickCommand(this.mboundView5, viewModel != null ? viewModel.validateOnClickCommand : null, false);
            cn.sylato.mvvm.binding.viewadapter.view.ViewAdapter.onClickCommand(this.mboundView6, viewModel != null ? viewModel.nextOnClickCommand : null, false);
            // Next's clickability is written again after its click command is attached, so in a
            // full pass the last value comes from regBtnClickable.
            this.mboundView6.setClickable(regBtnClickable != null && regBtnClickable.get());
            cn.sylato.mvvm.binding.viewadapter.view.ViewAdapter.onClickCommand(this.mboundView7, viewModel != null ? viewModel.helpOnClickCommand : null, false);
        }
        if ((dirtyFlags & 0x80L) != 0) {
            // This block runs only when bit 0x80 is set, which among these methods only
            // invalidateAll does; a view model change does not re-attach the watcher.
            TextViewBindingAdapter.setTextWatcher(this.mboundView4, (TextViewBindingAdapter.BeforeTextChanged) null, (TextViewBindingAdapter.OnTextChanged) null, (TextViewBindingAdapter.AfterTextChanged) null, mboundView4androidTextAttrChanged);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
