/*
 * Concrete binding for pay_activity_multi that finds the layout's views, keeps them in step with
 * PayMultiViewModel and runs the nested detail_title binding. mapBindings fills a 42-slot array
 * using the two static tables, and the private constructor casts slots into the inherited fields.
 * A single bit set, mDirtyFlags, is shared between setters, change callbacks and executeBindings
 * and always accessed under synchronized(this). Setting the view model or a change in its
 * agreement field marks bits and requests a rebind; executeBindings then picks the ivAgreement
 * background from agreement, wires the click commands to ivAgreement and tvActivate, and finally
 * executes deTi.
 */
package cn.sylato.ubox.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.databinding.ViewDataBinding;

import cn.sylato.UBell.R;
import cn.sylato.pay.BR;

public class PayMultiActivityMvBindingImpl extends PayMultiActivityMvBinding  {

    /**
     * Describes layouts included by index: only the root (slot 0) contains an include.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps view ids to array slots for mapBindings, covering the views that carry an id but no
     * binding expression.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Sized for 42 slots, the same count passed to mapBindings in the public constructor.
        sIncludes = new ViewDataBinding.IncludedLayouts(42);
        // The detail_title include inside slot 0 is placed at slot 5, which the constructor casts
        // to DetailTitleBinding.
        sIncludes.setIncludes(0, 
            new String[] {"detail_title"},
            new int[] {5},
            new int[] {R.layout.detail_title});
        // Slots 0 to 4 are not listed here; the constructor reads them from the same array, and
        // slots 0 to 3 have their tags cleared there.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(cn.sylato.pay.R.id.product_info_container, 6);
        sViewsWithIds.put(cn.sylato.pay.R.id.tv_title, 7);
        sViewsWithIds.put(cn.sylato.pay.R.id.iv_question, 8);
        sViewsWithIds.put(cn.sylato.pay.R.id.tv_brief, 9);
        sViewsWithIds.put(cn.sylato.pay.R.id.sl_content, 10);
        sViewsWithIds.put(cn.sylato.pay.R.id.tv_first_charge_tips_mid, 11);
        sViewsWithIds.put(cn.sylato.pay.R.id.tv_upgraded_tip, 12);
        sViewsWithIds.put(cn.sylato.pay.R.id.bottom_tips_container, 13);
        sViewsWithIds.put(cn.sylato.pay.R.id.tv_free_trial_tip, 14);
        sViewsWithIds.put(cn.sylato.pay.R.id.pay_upgrade_tip, 15);
        sViewsWithIds.put(cn.sylato.pay.R.id.product_renew_tips, 16);
        sViewsWithIds.put(cn.sylato.pay.R.id.tv_chosen, 17);
        sViewsWithIds.put(cn.sylato.pay.R.id.bottom_info_container, 18);
        sViewsWithIds.put(cn.sylato.pay.R.id.ll_total, 19);
        sViewsWithIds.put(cn.sylato.pay.R.id.tv_total_title, 20);
        sViewsWithIds.put(cn.sylato.pay.R.id.tv_total, 21);
        sViewsWithIds.put(cn.sylato.pay.R.id.tv_save, 22);
        sViewsWithIds.put(cn.sylato.pay.R.id.pay_detail, 23);
        sViewsWithIds.put(cn.sylato.pay.R.id.tv_expire, 24);
        sViewsWithIds.put(cn.sylato.pay.R.id.tv_agreement, 25);
        sViewsWithIds.put(cn.sylato.pay.R.id.overlay_product_detail_container, 26);
        sViewsWithIds.put(cn.sylato.pay.R.id.overlay_black_bg, 27);
        sViewsWithIds.put(cn.sylato.pay.R.id.overlay_product_detail, 28);
        sViewsWithIds.put(cn.sylato.pay.R.id.delete_detail, 29);
        sViewsWithIds.put(cn.sylato.pay.R.id.product_detail_container, 30);
        sViewsWithIds.put(cn.sylato.pay.R.id.product_header_container, 31);
        sViewsWithIds.put(cn.sylato.pay.R.id.product_name, 32);
        sViewsWithIds.put(cn.sylato.pay.R.id.product_origin_price, 33);
        sViewsWithIds.put(cn.sylato.pay.R.id.product_period_container, 34);
        sViewsWithIds.put(cn.sylato.pay.R.id.product_day, 35);
        sViewsWithIds.put(cn.sylato.pay.R.id.product_device_num, 36);
        sViewsWithIds.put(cn.sylato.pay.R.id.product_device_container, 37);
        sViewsWithIds.put(cn.sylato.pay.R.id.product_renew_tips_bottom, 38);
        sViewsWithIds.put(cn.sylato.pay.R.id.product_coupon_container, 39);
        sViewsWithIds.put(cn.sylato.pay.R.id.product_coupon_amount, 40);
        sViewsWithIds.put(cn.sylato.pay.R.id.empty_tip_tv, 41);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    /**
     * Binding over slot 4, or null when that slot was not filled.
     */
    @Nullable
    private final cn.sylato.pay.databinding.PayLayoutMultiItemBinding mboundView1;

    /**
     * mapBindings walks the view tree under root and returns the filled 42-element array that the
     * private constructor unpacks.
     */
    public PayMultiActivityMvBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 42, sIncludes, sViewsWithIds));
    }
    /**
     * The 2 passed up matches the two local field ids handled in onFieldChange: 0 for
     * viewModel.agreement and 1 for deTi.
     */
    private PayMultiActivityMvBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 2
            , (android.widget.LinearLayout) bindings[18]
            , (android.widget.LinearLayout) bindings[13]
            , (com.eldania.uboxpro.databinding.DetailTitleBinding) bindings[5]
            , (android.widget.ImageView) bindings[29]
            , (android.widget.TextView) bindings[41]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.LinearLayout) bindings[19]
            , (android.view.View) bindings[27]
            , (cn.sylato.pay.widget.PayDetailLayout) bindings[28]
            , (android.widget.FrameLayout) bindings[26]
            , (android.widget.TextView) bindings[23]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[40]
            , (android.widget.FrameLayout) bindings[39]
            , (android.widget.TextView) bindings[35]
            , (android.widget.ScrollView) bindings[30]
            , (android.widget.LinearLayout) bindings[37]
            , (android.widget.TextView) bindings[36]
            , (android.widget.FrameLayout) bindings[31]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.TextView) bindings[32]
            , (android.widget.TextView) bindings[33]
            , (android.widget.FrameLayout) bindings[34]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[38]
            , (android.widget.ScrollView) bindings[10]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[25]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[17]
            , (android.widget.TextView) bindings[24]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[22]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[21]
            , (android.widget.TextView) bindings[20]
            , (android.widget.TextView) bindings[12]
            );
        // Views located through tags get their tags cleared once mapped, so the tag no longer
        // holds the mapping marker; setRootTag below then ties this binding to the root.
        this.ivAgreement.setTag(null);
        this.llContent.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Slot 4 is bound only when present, so mboundView1 stays null rather than failing on a
        // null view.
        this.mboundView1 = (bindings[4] != null) ? cn.sylato.pay.databinding.PayLayoutMultiItemBinding.bind((android.view.View) bindings[4]) : null;
        this.tvActivate.setTag(null);
        // Registers deTi as a contained binding so its changes can be reported through local field
        // 1.
        setContainedBinding(this.deTi);
        setRootTag(root);
        // Schedules the first full bind, which reads the view model even if it is still null.
        invalidateAll();
    }

    /**
     * Marks flag 3 (0x8), which lies inside both masks 0xd and 0xc used by executeBindings, so the
     * next pass recomputes the drawable and both commands; the nested binding is invalidated too.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Plain assignment rather than OR, so earlier bits are replaced; 0x8 alone already
                // selects every branch.
                mDirtyFlags = 0x8L;
        }
        deTi.invalidateAll();
        requestRebind();
    }

    /**
     * Reports pending work if any own dirty bit is set or if the nested deTi binding has pending
     * work.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (deTi.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    /**
     * Only BR.viewModel is recognized; any other id returns false so callers know the layout has
     * no such variable, and the value is ignored.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.viewModel == variableId) {
            setViewModel((cn.sylato.pay.viewmodel.PayMultiViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Example: setting a model ORs in 0x4; in executeBindings 0x4 & 0xd and 0x4 & 0xc are both
     * nonzero, so agreement is re-read and the commands are rewired.
     */
    public void setViewModel(@Nullable cn.sylato.pay.viewmodel.PayMultiViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        // Informs property-change callbacks registered on this binding, since mViewModel is
        // @Bindable in the base class.
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    /**
     * Forwards the owner to the nested binding so both use the same lifecycle owner.
     */
    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        deTi.setLifecycleOwner(lifecycleOwner);
    }

    /**
     * localFieldId 0 is the ObservableField registered by updateRegistration(0, ...) in
     * executeBindings and 1 is deTi; returning true tells the base class to request a rebind.
     */
    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelAgreement((androidx.databinding.ObservableField<java.lang.Boolean>) object, fieldId);
            case 1 :
                return onChangeDeTi((com.eldania.uboxpro.databinding.DetailTitleBinding) object, fieldId);
        }
        return false;
    }
    /**
     * Only BR._all sets bit 0x1; that bit is in mask 0xd but not 0xc, so an agreement change
     * refreshes the ivAgreement background without re-reading the click commands.
     */
    private boolean onChangeViewModelAgreement(androidx.databinding.ObservableField<java.lang.Boolean> ViewModelAgreement, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x2 falls outside both masks used in executeBindings; the nested layout is refreshed by
     * the executeBindingsOn call at the end of every pass.
     */
    private boolean onChangeDeTi(com.eldania.uboxpro.databinding.DetailTitleBinding DeTi, int fieldId) {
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
        // Copies and clears the flags under the lock, so a change that arrives while bindings run
        // sets fresh bits for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Boolean viewModelAgreementGetValue = null;
        androidx.databinding.ObservableField<java.lang.Boolean> viewModelAgreement = null;
        cn.sylato.pay.viewmodel.PayMultiViewModel viewModel = mViewModel;
        boolean androidxDatabindingViewDataBindingSafeUnboxViewModelAgreementGetValue = false;
        cn.sylato.mvvm.binding.command.BindingCommand viewModelActivateClickCommand = null;
        cn.sylato.mvvm.binding.command.BindingCommand viewModelAgreementOnClickCommand = null;
        android.graphics.drawable.Drawable ivAgreementAndroidxAppcompatContentResAppCompatResourcesGetDrawableIvAgreementContextIvAgreementAndroidGetDrawableComm_bg_cb = null;
        android.content.Context ivAgreementContext = null;

        // Mask 0xd covers bits 0x1 (agreement), 0x4 (viewModel) and 0x8 (full invalidate).
        if ((dirtyFlags & 0xdL) != 0) {



                // With a null view model, agreement stays null and the registration below drops
                // any earlier observer.
                if (viewModel != null) {
                    // read viewModel.agreement
                    viewModelAgreement = viewModel.agreement;
                }
                // Points local field 0 at the current ObservableField, replacing a previously
                // observed instance, so later set() calls reach onChangeViewModelAgreement.
                updateRegistration(0, viewModelAgreement);


                if (viewModelAgreement != null) {
                    // read viewModel.agreement.get()
                    viewModelAgreementGetValue = viewModelAgreement.get();
                }


                // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.agreement.get())
                androidxDatabindingViewDataBindingSafeUnboxViewModelAgreementGetValue = androidx.databinding.ViewDataBinding.safeUnbox(viewModelAgreementGetValue);

            // Records the chosen drawable branch in the local copy, flag 5 (0x20) for true and
            // flag 4 (0x10) for false, following the flag mapping below.
            if((dirtyFlags & 0xdL) != 0) {
                // safeUnbox turns a null Boolean into false, so a missing view model or an unset
                // agreement yields comm_bg_cb.
                if(androidxDatabindingViewDataBindingSafeUnboxViewModelAgreementGetValue) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }
                if((dirtyFlags & 0xdL) != 0) {
                    // read ivAgreement.context
                    ivAgreementContext = ivAgreement.getContext();

                    // read AppCompatResources drawable: agreed ? @drawable/icon_selected_data_plan : @drawable/comm_bg_cb
                    ivAgreementAndroidxAppcompatContentResAppCompatResourcesGetDrawableIvAgreementContextIvAgreementAndroidGetDrawableComm_bg_cb = AppCompatResources.getDrawable(ivAgreementContext, androidxDatabindingViewDataBindingSafeUnboxViewModelAgreementGetValue ? cn.sylato.pay.R.drawable.icon_selected_data_plan : cn.sylato.pay.R.drawable.comm_bg_cb);
                }
        }
        // Mask 0xc covers only 0x4 and 0x8, so the commands are re-read just when the view model
        // is replaced or everything is invalidated.
        if ((dirtyFlags & 0xcL) != 0) {


                // When the view model is null both commands stay null and are passed to the
                // adapter as null.
                if (viewModel != null) {
                    // read viewModel.activateClickCommand
                    viewModelActivateClickCommand = viewModel.activateClickCommand;
                    // read viewModel.agreementOnClickCommand
                    viewModelAgreementOnClickCommand = viewModel.agreementOnClickCommand;
                }
        }
        // Applied under the same 0xd mask that computed the drawable, so the value set is always
        // the one just resolved.
        if ((dirtyFlags & 0xdL) != 0) {

            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.ivAgreement, ivAgreementAndroidxAppcompatContentResAppCompatResourcesGetDrawableIvAgreementContextIvAgreementAndroidGetDrawableComm_bg_cb);
        }
        if ((dirtyFlags & 0xcL) != 0) {

            // Both click commands are wired in the same pass, each with false as the third
            // argument.
            cn.sylato.mvvm.binding.viewadapter.view.ViewAdapter.onClickCommand(this.ivAgreement, viewModelAgreementOnClickCommand, false);
            cn.sylato.mvvm.binding.viewadapter.view.ViewAdapter.onClickCommand(this.tvActivate, viewModelActivateClickCommand, false);
        }
        // Runs after this binding's own views, on every pass, so any pending detail_title bindings
        // are executed even when no bit of this binding was set.
        executeBindingsOn(deTi);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.agreement
        flag 1 (0x2L): deTi
        flag 2 (0x4L): viewModel
        flag 3 (0x8L): null
        flag 4 (0x10L): androidx.databinding.ViewDataBinding.safeUnbox(viewModel.agreement.get()) ? @drawable/icon_selected_data_plan : @drawable/comm_bg_cb
        flag 5 (0x20L): androidx.databinding.ViewDataBinding.safeUnbox(viewModel.agreement.get()) ? @drawable/icon_selected_data_plan : @drawable/comm_bg_cb
    flag mapping end*/
}
