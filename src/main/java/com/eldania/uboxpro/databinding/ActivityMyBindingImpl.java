/*
 * Binds the activity_my layout: it locates 31 view slots, wires nine included service item
 * bindings and keeps authTv's visibility in step with the view model's authEmailVisibility field.
 * Each change source sets its own bit in mDirtyFlags: 0x1 for the visibility field, 0x2 to 0x200
 * for the included items, 0x400 for setViewModel and 0x800 for invalidateAll. requestRebind
 * schedules executeBindings, which snapshots and clears the bits, updates authTv when any bit in
 * 0xc01 is set, then runs the nested bindings. invalidateAll, hasPendingBindings and
 * setLifecycleOwner each forward to all nine included bindings, so the page acts as one unit.
 */
package com.eldania.uboxpro.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 我的选项卡
 */
public  class ActivityMyBindingImpl extends ActivityMyBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Views 2, 3 and 4 are LinearLayouts whose included children fill slots 5 to 7, 8 to 10
        // and 11 to 13.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(31);
        // In the constructor below, slot 5 becomes cloudStorage, 6 fourDataPlan and 7 couponBtn.
        sIncludes.setIncludes(2, 
            new String[] {"my_service_item_small", "my_service_item_small", "my_service_item_small"},
            new int[] {5, 6, 7},
            new int[] {cn.sylato.home.R.layout.my_service_item_small, cn.sylato.home.R.layout.my_service_item_small, 
            cn.sylato.home.R.layout.my_service_item_small});
        // These become 8 myNotification, 9 helpGuide and 10 helpNetwork.
        sIncludes.setIncludes(3, 
            new String[] {"my_service_item", "my_service_item", "my_service_item"},
            new int[] {8, 9, 10},
            new int[] {cn.sylato.home.R.layout.my_service_item, cn.sylato.home.R.layout.my_service_item, 
            cn.sylato.home.R.layout.my_service_item});
        // These become 11 myFriend, 12 myLocation and 13 mySort.
        sIncludes.setIncludes(4, 
            new String[] {"my_service_item", "my_service_item", "my_service_item"},
            new int[] {11, 12, 13},
            new int[] {cn.sylato.home.R.layout.my_service_item, cn.sylato.home.R.layout.my_service_item, 
            cn.sylato.home.R.layout.my_service_item});
        // The scrollView and logout_btn ids come from cn.sylato.my.R. The rest come from
        // cn.sylato.home.R.
        sViewsWithIds = new android.util.SparseIntArray();
        // Slots 14 to 30 come from these ids; slots 0 to 4 are the root and the bound views, and 5
        // to 13 the includes above.
        sViewsWithIds.put(cn.sylato.home.R.id.logo_img, 14);
        sViewsWithIds.put(cn.sylato.home.R.id.ll_account_head, 15);
        sViewsWithIds.put(cn.sylato.home.R.id.nickname_tv, 16);
        sViewsWithIds.put(cn.sylato.home.R.id.account_tv, 17);
        sViewsWithIds.put(cn.sylato.home.R.id.iv_uid_copy, 18);
        sViewsWithIds.put(cn.sylato.my.R.id.scrollView, 19);
        sViewsWithIds.put(cn.sylato.home.R.id.ll_cloud_layout, 20);
        sViewsWithIds.put(cn.sylato.home.R.id.ll_feature_layout, 21);
        sViewsWithIds.put(cn.sylato.home.R.id.help_center_ll, 22);
        sViewsWithIds.put(cn.sylato.home.R.id.iv_help_center, 23);
        sViewsWithIds.put(cn.sylato.home.R.id.account_ll, 24);
        sViewsWithIds.put(cn.sylato.home.R.id.authorit_ll, 25);
        sViewsWithIds.put(cn.sylato.home.R.id.iv_authorit, 26);
        sViewsWithIds.put(cn.sylato.home.R.id.setting_ll, 27);
        sViewsWithIds.put(cn.sylato.home.R.id.textView4, 28);
        sViewsWithIds.put(cn.sylato.home.R.id.about_ll, 29);
        sViewsWithIds.put(cn.sylato.my.R.id.logout_btn, 30);
    }
    /**
     * Starts with every bit set; the constructor's invalidateAll narrows it to 0x800, the bit that
     * forces the first full pass.
     */
    private long mDirtyFlags = -1L;
    // views
    @NonNull
    private final android.widget.FrameLayout mboundView0;
    @NonNull
    private final android.widget.LinearLayout mboundView2;
    @NonNull
    private final android.widget.LinearLayout mboundView3;
    @NonNull
    private final android.widget.LinearLayout mboundView4;

    public ActivityMyBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Maps all 31 slots from the root before the private constructor casts them.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 31, sIncludes, sViewsWithIds));
    }
    private ActivityMyBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 10 is the number of local observable fields, matching cases 0 to 9 in onFieldChange. The
        // included slots are passed out of numeric order (cloudStorage 5, couponBtn 7,
        // fourDataPlan 6), so reordering these arguments would swap which item each field points
        // to.
        super(bindingComponent, root, 10
            , (android.widget.RelativeLayout) bindings[29]
            , (android.widget.RelativeLayout) bindings[24]
            , (android.widget.TextView) bindings[17]
            , (android.widget.TextView) bindings[1]
            , (android.widget.RelativeLayout) bindings[25]
            , (MyServiceItemSmallBinding) bindings[5]
            , (MyServiceItemSmallBinding) bindings[7]
            , (MyServiceItemSmallBinding) bindings[6]
            , (android.widget.RelativeLayout) bindings[22]
            , (MyServiceItemBinding) bindings[9]
            , (MyServiceItemBinding) bindings[10]
            , (android.widget.TextView) bindings[26]
            , (android.widget.TextView) bindings[23]
            , (android.widget.ImageView) bindings[18]
            , (android.widget.LinearLayout) bindings[15]
            , (android.widget.LinearLayout) bindings[20]
            , (android.widget.LinearLayout) bindings[21]
            , (android.widget.ImageView) bindings[14]
            , (android.widget.Button) bindings[30]
            , (MyServiceItemBinding) bindings[11]
            , (MyServiceItemBinding) bindings[12]
            , (MyServiceItemBinding) bindings[8]
            , (MyServiceItemBinding) bindings[13]
            , (android.widget.TextView) bindings[16]
            , (android.widget.ScrollView) bindings[19]
            , (android.widget.RelativeLayout) bindings[27]
            , (android.widget.TextView) bindings[28]
            );
        // authTv is slot 1, the only view whose property this class sets.
        this.authTv.setTag(null);
        // Each included binding is linked to this one, so a rebind it requests runs through this
        // parent.
        setContainedBinding(this.cloudStorage);
        setContainedBinding(this.couponBtn);
        setContainedBinding(this.fourDataPlan);
        setContainedBinding(this.helpGuide);
        setContainedBinding(this.helpNetwork);
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView2 = (android.widget.LinearLayout) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.LinearLayout) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (android.widget.LinearLayout) bindings[4];
        this.mboundView4.setTag(null);
        setContainedBinding(this.myFriend);
        setContainedBinding(this.myLocation);
        setContainedBinding(this.myNotification);
        setContainedBinding(this.mySort);
        // Marks the root view with this binding so later lookups on that view return this object.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, so any earlier bits are replaced by the one flag that
                // the 0xc01 test in executeBindings picks up.
                mDirtyFlags = 0x800L;
        }
        // Each included item is invalidated too, so a full refresh reaches every nested view.
        cloudStorage.invalidateAll();
        fourDataPlan.invalidateAll();
        couponBtn.invalidateAll();
        myNotification.invalidateAll();
        helpGuide.invalidateAll();
        helpNetwork.invalidateAll();
        myFriend.invalidateAll();
        myLocation.invalidateAll();
        mySort.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit here, or any pending child below, means a bind pass is still owed; the
            // checks stop at the first hit.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (cloudStorage.hasPendingBindings()) {
            return true;
        }
        if (fourDataPlan.hasPendingBindings()) {
            return true;
        }
        if (couponBtn.hasPendingBindings()) {
            return true;
        }
        if (myNotification.hasPendingBindings()) {
            return true;
        }
        if (helpGuide.hasPendingBindings()) {
            return true;
        }
        if (helpNetwork.hasPendingBindings()) {
            return true;
        }
        if (myFriend.hasPendingBindings()) {
            return true;
        }
        if (myLocation.hasPendingBindings()) {
            return true;
        }
        if (mySort.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only variable id 18 is accepted; any other id returns false so the caller knows the
        // variable is not part of this layout.
        if (18 == variableId) {
            setViewModel((cn.sylato.home.viewmodel.MyFragmentViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable cn.sylato.home.viewmodel.MyFragmentViewModel ViewModel) {
        // The field is stored before the flag and the rebind request, so the pass that follows
        // reads the new model.
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x400L;
        }
        notifyPropertyChanged(18);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        // The children get the same owner, so observation in each included item follows this
        // screen's lifecycle.
        super.setLifecycleOwner(lifecycleOwner);
        cloudStorage.setLifecycleOwner(lifecycleOwner);
        fourDataPlan.setLifecycleOwner(lifecycleOwner);
        couponBtn.setLifecycleOwner(lifecycleOwner);
        myNotification.setLifecycleOwner(lifecycleOwner);
        helpGuide.setLifecycleOwner(lifecycleOwner);
        helpNetwork.setLifecycleOwner(lifecycleOwner);
        myFriend.setLifecycleOwner(lifecycleOwner);
        myLocation.setLifecycleOwner(lifecycleOwner);
        mySort.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 is the visibility field registered in executeBindings, and 1 to 9 are the
        // included item bindings. Each handler ORs bit 1 << localFieldId; for example, case 6,
        // helpNetwork, sets 0x40.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelAuthEmailVisibility((androidx.databinding.ObservableField<java.lang.Integer>) object, fieldId);
            case 1 :
                return onChangeHelpGuide((MyServiceItemBinding) object, fieldId);
            case 2 :
                return onChangeFourDataPlan((MyServiceItemSmallBinding) object, fieldId);
            case 3 :
                return onChangeMyLocation((MyServiceItemBinding) object, fieldId);
            case 4 :
                return onChangeMyFriend((MyServiceItemBinding) object, fieldId);
            case 5 :
                return onChangeMyNotification((MyServiceItemBinding) object, fieldId);
            case 6 :
                return onChangeHelpNetwork((MyServiceItemBinding) object, fieldId);
            case 7 :
                return onChangeCloudStorage((MyServiceItemSmallBinding) object, fieldId);
            case 8 :
                return onChangeMySort((MyServiceItemBinding) object, fieldId);
            case 9 :
                return onChangeCouponBtn((MyServiceItemSmallBinding) object, fieldId);
        }
        // Ids outside 0 to 9 are not tracked and report no change.
        return false;
    }
    private boolean onChangeViewModelAuthEmailVisibility(androidx.databinding.ObservableField<java.lang.Integer> ViewModelAuthEmailVisibility, int fieldId) {
        // Only fieldId 0 counts; any other id returns false without setting a bit.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeHelpGuide(MyServiceItemBinding HelpGuide, int fieldId) {
        // This bit, like 0x4 to 0x200, lies outside the 0xc01 mask, so it leaves authTv alone;
        // executeBindings clears it and runs the nested bindings regardless.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeFourDataPlan(MyServiceItemSmallBinding FourDataPlan, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeMyLocation(MyServiceItemBinding MyLocation, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeMyFriend(MyServiceItemBinding MyFriend, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeMyNotification(MyServiceItemBinding MyNotification, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeHelpNetwork(MyServiceItemBinding HelpNetwork, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeCloudStorage(MyServiceItemSmallBinding CloudStorage, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeMySort(MyServiceItemBinding MySort, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeCouponBtn(MyServiceItemSmallBinding CouponBtn, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing under the lock means a change landing during the pass sets a
            // new bit and gets its own pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Integer viewModelAuthEmailVisibilityGet = null;
        int viewModelAuthEmailVisibilityVisibility = 0;
        androidx.databinding.ObservableField<java.lang.Integer> viewModelAuthEmailVisibility = null;
        // The model is read once into a local, so a concurrent setViewModel cannot swap it partway
        // through the pass.
        cn.sylato.home.viewmodel.MyFragmentViewModel viewModel = mViewModel;

        // 0xc01: auth email visibility field, view model, or full invalidation
        if ((dirtyFlags & 0xc01L) != 0) {
                if (viewModel != null) {
                    // read viewModel.authEmailVisibility
                    viewModelAuthEmailVisibility = viewModel.authEmailVisibility;
                }
            // Moves local field 0's listener to the current field and drops it from any previous
            // one; with a null model the field stays null and nothing is observed.
            updateRegistration(0, viewModelAuthEmailVisibility);

                if (viewModelAuthEmailVisibility != null) {
                    viewModelAuthEmailVisibilityGet = viewModelAuthEmailVisibility.get();
                }
                // safeUnbox turns a null value into 0, which is View.VISIBLE, so with no model or
                // an unset field authTv is shown; a stored View.GONE (8) hides it.
                viewModelAuthEmailVisibilityVisibility = androidx.databinding.ViewDataBinding.safeUnbox(viewModelAuthEmailVisibilityGet);
        }
        // If only helpGuide changed, dirty is 0x2 and 0x2 & 0xc01 is 0, so authTv is skipped;
        // after setViewModel, 0x400 & 0xc01 is nonzero and authTv is updated.
        if ((dirtyFlags & 0xc01L) != 0) {
            this.authTv.setVisibility(viewModelAuthEmailVisibilityVisibility);
        }
        // The nested passes always run after this binding's own view update, whatever bits were
        // set.
        executeBindingsOn(cloudStorage);
        executeBindingsOn(fourDataPlan);
        executeBindingsOn(couponBtn);
        executeBindingsOn(myNotification);
        executeBindingsOn(helpGuide);
        executeBindingsOn(helpNetwork);
        executeBindingsOn(myFriend);
        executeBindingsOn(myLocation);
        executeBindingsOn(mySort);
    }
}
