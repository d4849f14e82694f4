/*
 * Concrete binding that keeps activity_mv_login's views in step with a LoginViewModel. Setting the
 * view model, or calling invalidateAll, sets bits in mDirtyFlags and asks for a rebind.
 * executeBindings then takes and clears those bits under the lock, re-reads only the dirty
 * observables, and re-registers them in their local-field slots so their later changes come back
 * through onFieldChange. It then pushes the values and click commands into the views. Text typed
 * into the name and password boxes flows back into the view model through the two inverse
 * listeners.
 */
package com.eldania.uboxpro.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import cn.sylato.login.BR;
import cn.sylato.login.LoginViewModel;
import cn.sylato.login.R;
import cn.sylato.mvvm.binding.command.BindingCommand;

/**
 * Binds activity_mv_login to LoginViewModel: the country step (name, Next), the account form
 * (user name and password both ways, hint, clear button, eye, remember password, forgotten
 * password, log in, register) and the other-method and bottom rows with their visibilities.
 */
public class ActivityMvLoginBindingImpl extends ActivityMvLoginBinding  {

    /**
     * Null because the layout has no included layouts that need bindings of their own.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps view ids to their slot in the bindings array, for views without a binding tag.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Bound views carry the tags binding_1 to binding_19; the views below are found by id.
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Slots continue after the tagged views, so the highest slot, 26, must stay below the 27
        // passed to mapBindings.
        sViewsWithIds.put(R.id.ll_logo, 20);
        sViewsWithIds.put(R.id.iv_logo, 21);
        sViewsWithIds.put(R.id.ll_userinfo, 22);
        sViewsWithIds.put(R.id.ll_userinfo_name, 23);
        sViewsWithIds.put(R.id.ll_userinfo_password, 24);
        sViewsWithIds.put(R.id.ll_password, 25);
        sViewsWithIds.put(R.id.login_with_amazon, 26);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    /**
     * Each mboundViewN holds a tagged view that the parent class does not expose; N is its index
     * in the bindings array.
     */
    @NonNull
    private final android.widget.TextView mboundView2;
    @NonNull
    private final android.widget.Button mboundView3;
    @NonNull
    private final android.widget.TextView mboundView5;
    @NonNull
    private final android.widget.ImageView mboundView7;
    @NonNull
    private final android.widget.TextView mboundView14;
    @NonNull
    private final android.widget.TextView mboundView16;
    @NonNull
    private final android.widget.TextView mboundView18;
    @NonNull
    private final android.widget.TextView mboundView19;
    // Inverse Binding Event Handlers
    private InverseBindingListener etLoginNameandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.userName.get()
            String textString = TextViewBindingAdapter.getTextString(etLoginName);
            // mViewModel is read once, so a concurrent setViewModel cannot swap it between the
            // check and the set. With no view model, or a null userName, the typed text is
            // dropped. Worked path: typing "a" calls this, and userName.set("a") notifies. That
            // calls onFieldChange(4, …), which sets 0x10, so the next pass runs only the userName
            // branch.
            LoginViewModel viewModel = mViewModel;
            if (viewModel != null && viewModel.userName != null) {
                viewModel.userName.set(textString);
            }
        }
    };
    private InverseBindingListener etLoginPasswordandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.password.get()
            String textString = TextViewBindingAdapter.getTextString(etLoginPassword);
            // Same as for the name box, for viewModel.password. Its change sets dirty bit 0x80
            // through slot 7.
            LoginViewModel viewModel = mViewModel;
            if (viewModel != null && viewModel.password != null) {
                viewModel.password.set(textString);
            }
        }
    };

    /**
     * mapBindings walks root and fills a 27-slot array from the binding tags and sViewsWithIds. A
     * slot whose view is not found stays null, and each cast below assumes its slot holds that
     * view type.
     */
    public ActivityMvLoginBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 27, sIncludes, sViewsWithIds));
    }
    private ActivityMvLoginBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Twelve observable fields of the view model are tracked, local field ids 0..11.
        super(bindingComponent, root, 12
            , (android.widget.Button) bindings[13]
            , (android.widget.TextView) bindings[11]
            , (android.widget.EditText) bindings[6]
            , (android.widget.EditText) bindings[8]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.ImageView) bindings[21]
            , (android.widget.LinearLayout) bindings[17]
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.LinearLayout) bindings[15]
            , (android.widget.LinearLayout) bindings[20]
            , (android.widget.LinearLayout) bindings[25]
            , (android.widget.LinearLayout) bindings[22]
            , (android.widget.LinearLayout) bindings[23]
            , (android.widget.LinearLayout) bindings[24]
            , (android.widget.ImageView) bindings[26]
            , (android.widget.TextView) bindings[12]
            );
        // The binding_n tags are cleared once each view is held, because they are only needed to
        // find the views.
        this.btnLogin.setTag(null);
        this.cbLoginSavepassword.setTag(null);
        this.etLoginName.setTag(null);
        this.etLoginPassword.setTag(null);
        this.ivEye.setTag(null);
        this.ivLoginSavepassword.setTag(null);
        this.llLoginBottom.setTag(null);
        this.llLoginCenter.setTag(null);
        this.llLoginCountry.setTag(null);
        this.llLoginLastmethod.setTag(null);
        // Slot 0 is the layout's root LinearLayout.
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.Button) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView5 = (android.widget.TextView) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView7 = (android.widget.ImageView) bindings[7];
        this.mboundView7.setTag(null);
        this.mboundView14 = (android.widget.TextView) bindings[14];
        this.mboundView14.setTag(null);
        this.mboundView16 = (android.widget.TextView) bindings[16];
        this.mboundView16.setTag(null);
        this.mboundView18 = (android.widget.TextView) bindings[18];
        this.mboundView18.setTag(null);
        this.mboundView19 = (android.widget.TextView) bindings[19];
        this.mboundView19.setTag(null);
        this.tvForgotPassword.setTag(null);
        // setRootTag links root to this binding, so the binding can later be looked up from the
        // view.
        setRootTag(root);
        // Replaces the all-ones start value of mDirtyFlags with 0x2000, so the first
        // executeBindings does the full pass, which is the only pass that attaches the text
        // watchers.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Dirty bits: 0x1 countryViewVisibility, 0x2 countryName, 0x4 loginViewVisibility,
                // 0x8 local, 0x10 userName, 0x20 userNameHint, 0x40 clearBtnVisibility,
                // 0x80 password, 0x100 save_password, 0x200 loginBtnClickable,
                // 0x400 lastMethodViewVisibility, 0x800 thirdViewVisibility, 0x1000 viewModel,
                // 0x2000 everything.
                mDirtyFlags = 0x2000L;
        }
        // Schedules executeBindings for later instead of running it now.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit means a pass is still owed, even a lone 0x1000 from setViewModel.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only BR.viewModel is accepted. Any other id returns false and changes nothing. A value
        // that is not a LoginViewModel throws ClassCastException at the cast.
        if (BR.viewModel == variableId) {
            setViewModel((LoginViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable LoginViewModel ViewModel) {
        // The view model is stored before its dirty bit is set, so the coming pass reads the new
        // one. Passing null makes every observable null, and the views fall back to: visible (0),
        // null text, the unchecked icon, an unclickable login button and no click commands.
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1000L;
        }
        // Notifies observers of this binding's @Bindable viewModel property.
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field n is the observable registered in slot n; its dirty bit is 1 << n.
        if (localFieldId >= 0 && localFieldId < 12 && fieldId == BR._all) {
            // Worked example: a change to save_password, in slot 8, sets 1 << 8 = 0x100, so only
            // the save-password icon branch runs on the next pass.
            synchronized(this) {
                    mDirtyFlags |= 1L << localFieldId;
            }
            return true;
        }
        // Returns false for slots outside 0..11, or for a notification about a specific field id
        // rather than BR._all. Either way, nothing is marked dirty.
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // The flags are copied and cleared under the lock. Changes that arrive during the pass
        // then set fresh bits and cause another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        LoginViewModel viewModel = mViewModel;
        // A view-model change or a full pass refreshes every value.
        long all = 0x3000L;

        // Each observable comes from the current view model, or is null when there is none. Below,
        // a null observable gives the view a default.
        ObservableInt countryViewVisibility = viewModel != null ? viewModel.countryViewVisibility : null;
        ObservableField<String> countryName = viewModel != null ? viewModel.countryName : null;
        ObservableInt loginViewVisibility = viewModel != null ? viewModel.loginViewVisibility : null;
        ObservableField<String> local = viewModel != null ? viewModel.local : null;
        ObservableField<String> userName = viewModel != null ? viewModel.userName : null;
        ObservableField<CharSequence> userNameHint = viewModel != null ? viewModel.userNameHint : null;
        ObservableInt clearBtnVisibility = viewModel != null ? viewModel.clearBtnVisibility : null;
        ObservableField<String> password = viewModel != null ? viewModel.password : null;
        ObservableField<Boolean> savePassword = viewModel != null ? viewModel.save_password : null;
        ObservableBoolean loginBtnClickable = viewModel != null ? viewModel.loginBtnClickable : null;
        ObservableInt lastMethodViewVisibility = viewModel != null ? viewModel.lastMethodViewVisibility : null;
        ObservableInt thirdViewVisibility = viewModel != null ? viewModel.thirdViewVisibility : null;

        // Each branch runs for its own bit, or for 0x1000 or 0x2000. updateRegistration(n, obs)
        // makes slot n watch the current observable and drops the watch on the one it replaced,
        // which is how a new view model's fields become the ones tracked.
        if ((dirtyFlags & (all | 0x1L)) != 0) {
            updateRegistration(0, countryViewVisibility);
            // With a null observable the visibility is 0, which is View.VISIBLE.
            this.llLoginCountry.setVisibility(countryViewVisibility != null ? countryViewVisibility.get() : 0);
        }
        if ((dirtyFlags & (all | 0x2L)) != 0) {
            updateRegistration(1, countryName);
            TextViewBindingAdapter.setText(this.mboundView2, countryName != null ? countryName.get() : null);
        }
        if ((dirtyFlags & (all | 0x4L)) != 0) {
            updateRegistration(2, loginViewVisibility);
            this.llLoginCenter.setVisibility(loginViewVisibility != null ? loginViewVisibility.get() : 0);
        }
        if ((dirtyFlags & (all | 0x8L)) != 0) {
            updateRegistration(3, local);
            TextViewBindingAdapter.setText(this.mboundView5, local != null ? local.get() : null);
        }
        if ((dirtyFlags & (all | 0x10L)) != 0) {
            updateRegistration(4, userName);
            // setText returns early when the text is unchanged, so the write-back does not loop.
            TextViewBindingAdapter.setText(this.etLoginName, userName != null ? userName.get() : null);
        }
        if ((dirtyFlags & (all | 0x20L)) != 0) {
            updateRegistration(5, userNameHint);
            this.etLoginName.setHint(userNameHint != null ? userNameHint.get() : null);
        }
        if ((dirtyFlags & (all | 0x40L)) != 0) {
            updateRegistration(6, clearBtnVisibility);
            this.mboundView7.setVisibility(clearBtnVisibility != null ? clearBtnVisibility.get() : 0);
        }
        if ((dirtyFlags & (all | 0x80L)) != 0) {
            updateRegistration(7, password);
            TextViewBindingAdapter.setText(this.etLoginPassword, password != null ? password.get() : null);
        }
        if ((dirtyFlags & (all | 0x100L)) != 0) {
            updateRegistration(8, savePassword);
            // A null or FALSE value shows the unchecked icon. Only Boolean.TRUE shows the checked
            // one.
            boolean saved = savePassword != null && Boolean.TRUE.equals(savePassword.get());
            // read viewModel.save_password.get() ? @drawable/login_ic_check_s : @drawable/login_ic_check
            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.ivLoginSavepassword, AppCompatResources.getDrawable(ivLoginSavepassword.getContext(), saved ? R.drawable.login_ic_check_s : R.drawable.login_ic_check));
        }
        if ((dirtyFlags & (all | 0x200L)) != 0) {
            updateRegistration(9, loginBtnClickable);
            // The button is clickable only when loginBtnClickable exists and is true, so without a
            // view model it cannot be clicked.
            this.btnLogin.setClickable(loginBtnClickable != null && loginBtnClickable.get());
        }
        if ((dirtyFlags & (all | 0x400L)) != 0) {
            updateRegistration(10, lastMethodViewVisibility);
            this.llLoginLastmethod.setVisibility(lastMethodViewVisibility != null ? lastMethodViewVisibility.get() : 0);
        }
        if ((dirtyFlags & (all | 0x800L)) != 0) {
            updateRegistration(11, thirdViewVisibility);
            this.llLoginBottom.setVisibility(thirdViewVisibility != null ? thirdViewVisibility.get() : 0);
        }
        // Runs only when the view model changed (0x1000) or on the full pass (0x2000), not when a
        // single observable changes.
        if ((dirtyFlags & all) != 0) {
            // Commands are plain fields: they are attached when the view model is set.
            cn.sylato.mvvm.binding.viewadapter.view.ViewAdapter.onClickCommand(this.mboundView2, viewModel != null ? viewModel.countryOnClickCommand : null, false);
            cn.sylato.mvvm.binding.viewadapter.view.ViewAdapter.onClickCommand(this.mboundView3, viewModel != null ? viewModel.loginStartOnClickCommand : null, false);
            cn.sylato.mvvm.binding.viewadapter.view.ViewAdapter.onClickCommand(this.mboundView5, viewModel != null ? viewModel.localOnClickCommand : null, false);
            cn.sylato.mvvm.binding.viewadapter.edittext.ViewAdapter.addTextChangedListener(this.etLoginName, (BindingCommand) (viewModel != null ? viewModel.onTChangeCommand : null));
            cn.sylato.mvvm.binding.viewadapter.view.ViewAdapter.onFocusChangeCommand(this.etLoginName, viewModel != null ? viewModel.onFocusChangeCommand : null);
            cn.sylato.mvvm.binding.viewadapter.view.ViewAdapter.onClickCommand(this.mboundView7, viewModel != null ? viewModel.clearUserNameOnClickCommand : null, false);
            cn.sylato.mvvm.binding.viewadapter.view.ViewAdapter.onClickCommand(this.ivEye, viewModel != null ? viewModel.passwordShowSwitchOnClickCommand : null, false);
            cn.sylato.mvvm.binding.viewadapter.view.ViewAdapter.onClickCommand(this.ivLoginSavepassword, viewModel != null ? viewModel.savePwdIvOnClickCommand : null, false);
            // The check box and its icon are both bound to savePwdIvOnClickCommand, so tapping
            // either runs the same command.
            cn.sylato.mvvm.binding.viewadapter.view.ViewAdapter.onClickCommand(this.cbLoginSavepassword, viewModel != null ? viewModel.savePwdIvOnClickCommand : null, false);
            cn.sylato.mvvm.binding.viewadapter.view.ViewAdapter.onClickCommand(this.tvForgotPassword, viewModel != null ? viewModel.resetOnClickCommand : null, false);
            cn.sylato.mvvm.binding.viewadapter.view.ViewAdapter.onClickCommand(this.btnLogin, viewModel != null ? viewModel.loginOnClickCommand : null, false);
            cn.sylato.mvvm.binding.viewadapter.view.ViewAdapter.onClickCommand(this.mboundView14, viewModel != null ? viewModel.registerOnClickCommand : null, false);
            cn.sylato.mvvm.binding.viewadapter.view.ViewAdapter.onClickCommand(this.mboundView16, viewModel != null ? viewModel.otherMethodOnClickCommand : null, false);
            cn.sylato.mvvm.binding.viewadapter.view.ViewAdapter.onClickCommand(this.mboundView18, viewModel != null ? viewModel.helpOnClickCommand : null, false);
            cn.sylato.mvvm.binding.viewadapter.view.ViewAdapter.onClickCommand(this.mboundView19, viewModel != null ? viewModel.vscOnClickCommand : null, false);
        }
        if ((dirtyFlags & 0x2000L) != 0) {
            // The text watchers are attached once, on the first full pass.
            TextViewBindingAdapter.setTextWatcher(this.etLoginName, (TextViewBindingAdapter.BeforeTextChanged) null, (TextViewBindingAdapter.OnTextChanged) null, (TextViewBindingAdapter.AfterTextChanged) null, etLoginNameandroidTextAttrChanged);
            // Only 0x2000 reaches here, not 0x1000, so a later setViewModel attaches no second
            // watcher. The inverse listeners read mViewModel when they fire, so they always write
            // into the newest view model.
            TextViewBindingAdapter.setTextWatcher(this.etLoginPassword, (TextViewBindingAdapter.BeforeTextChanged) null, (TextViewBindingAdapter.OnTextChanged) null, (TextViewBindingAdapter.AfterTextChanged) null, etLoginPasswordandroidTextAttrChanged);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
