/*
 * Binds a PayCloudViewModel to the cloud-payment fragment's views: seven ObservableFields on the
 * view model drive visibility, tab backgrounds and the agreement icon, and six click commands are
 * attached to tappable views. A field change reaches onFieldChange, which only records one dirty
 * bit for that field, while setViewModel and invalidateAll set the higher bits 0x80 and 0x100.
 * executeBindings later takes and clears those bits under the lock, re-reads only the fields whose
 * masks match, re-registers listeners on them, and writes results to the views under the same
 * masks. Every mask there includes 0x80 and 0x100, so a new view model or a full invalidation
 * refreshes everything.
 */
package cn.sylato.ubox.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ImageViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;

import cn.sylato.mvvm.binding.command.BindingCommand;
import cn.sylato.mvvm.binding.viewadapter.view.ViewAdapter;
import cn.sylato.pay.BR;
import cn.sylato.pay.R;
import cn.sylato.pay.viewmodel.PayCloudViewModel;

/**
 * Views such as ivAgreement, singleForm, singleLine, subscriptionForm, subscriptionLine and
 * tvActivate are held by the superclass and filled through its constructor; this class adds only
 * the views it writes to but the superclass does not expose.
 */
public class FragmentPayCloudMvBindingImpl extends FragmentPayCloudMvBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views that have an id but no binding expression, each mapped to its slot (15 to 23) in
        // the array mapBindings fills, so the superclass receives them without any binding logic
        // here.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.subscription_tv, 15);
        sViewsWithIds.put(R.id.single_tv, 16);
        sViewsWithIds.put(R.id.ll_content, 17);
        sViewsWithIds.put(R.id.tv_expire, 18);
        sViewsWithIds.put(R.id.ll_total_view, 19);
        sViewsWithIds.put(R.id.tv_total, 20);
        sViewsWithIds.put(R.id.tv_save, 21);
        sViewsWithIds.put(R.id.tv_agreement, 22);
        sViewsWithIds.put(R.id.tv_empty_service_tips, 23);
    }
    /**
     * Bound views that the superclass does not expose, kept here so executeBindings can set their
     * visibility and backgrounds.
     */
    @NonNull
    private final android.widget.RelativeLayout rootContainer;
    @NonNull
    private final android.widget.LinearLayout topTabContainer;
    @NonNull
    private final android.widget.RelativeLayout days7Container;
    @NonNull
    private final android.widget.ImageView days7Icon;
    @NonNull
    private final android.widget.LinearLayout belowTabContainer;
    @NonNull
    private final android.widget.TextView belowTabText;
    @NonNull
    private final android.widget.LinearLayout belowTabLine;
    @NonNull
    private final android.widget.RelativeLayout days30Container;
    @NonNull
    private final android.widget.ImageView days30Icon;
    /**
     * Bit set of pending work, one bit per entry in the flag mapping at the end of the class; it
     * starts as -1 (all bits set) and the constructor's invalidateAll replaces it with 0x100.
     * After construction it is read and written only inside synchronized(this).
     */
    private long mDirtyFlags = -1;

    public FragmentPayCloudMvBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the inflated tree and fills a 24-slot array (indices 0 to 23) with the
        // tagged and id-mapped views; the private constructor then picks each view out by index.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 24, sIncludes, sViewsWithIds));
    }
    private FragmentPayCloudMvBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 7 is the number of observable fields this binding can listen to, matching localFieldId 0
        // to 6 in onFieldChange and the ids passed to updateRegistration in executeBindings.
        super(bindingComponent, root, 7
            , (android.widget.ImageView) bindings[14]
            , (android.widget.LinearLayout) bindings[17]
            , (android.widget.LinearLayout) bindings[19]
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.TextView) bindings[16]
            , (android.widget.LinearLayout) bindings[2]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[22]
            , (android.widget.TextView) bindings[23]
            , (android.widget.TextView) bindings[18]
            , (android.widget.TextView) bindings[21]
            , (android.widget.TextView) bindings[20]
            );
        // Clears the layout tag that mapBindings used to locate the view; every view this binding
        // writes to gets the same treatment below.
        this.ivAgreement.setTag(null);
        this.rootContainer = (android.widget.RelativeLayout) bindings[0];
        this.rootContainer.setTag(null);
        this.topTabContainer = (android.widget.LinearLayout) bindings[1];
        this.topTabContainer.setTag(null);
        this.days7Container = (android.widget.RelativeLayout) bindings[10];
        this.days7Container.setTag(null);
        this.days7Icon = (android.widget.ImageView) bindings[11];
        this.days7Icon.setTag(null);
        this.belowTabContainer = (android.widget.LinearLayout) bindings[12];
        this.belowTabContainer.setTag(null);
        this.belowTabText = (android.widget.TextView) bindings[6];
        this.belowTabText.setTag(null);
        this.belowTabLine = (android.widget.LinearLayout) bindings[7];
        this.belowTabLine.setTag(null);
        this.days30Container = (android.widget.RelativeLayout) bindings[8];
        this.days30Container.setTag(null);
        this.days30Icon = (android.widget.ImageView) bindings[9];
        this.days30Icon.setTag(null);
        this.singleForm.setTag(null);
        this.singleLine.setTag(null);
        this.subscriptionForm.setTag(null);
        this.subscriptionLine.setTag(null);
        this.tvActivate.setTag(null);
        // setRootTag stores this binding on the root view so it can be looked up from that view;
        // invalidateAll then schedules the first full bind.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs: bit 0x100 alone is enough because every mask in
                // executeBindings contains it, so all fields are re-read and all views rewritten
                // on the next pass.
                mDirtyFlags = 0x100L;
        }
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
        // Only BR.viewModel is accepted; any other id returns false and leaves state unchanged. A
        // value of the wrong type throws ClassCastException at the cast, while null is accepted
        // and clears the view model.
        boolean variableSet = true;
        if (BR.viewModel == variableId) {
            setViewModel((cn.sylato.pay.viewmodel.PayCloudViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable cn.sylato.pay.viewmodel.PayCloudViewModel ViewModel) {
        // Bit 0x80 is part of every mask in executeBindings, so a new view model, or null, causes
        // every field to be re-read and its listener moved to the new instance's field; with null
        // each field resolves to null and safeUnbox yields false or 0.
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the id given to updateRegistration in executeBindings, so each case
        // handles the field registered under that number; an unknown id returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelTopTabVisibility((androidx.databinding.ObservableField<java.lang.Boolean>) object, fieldId);
            case 1 :
                return onChangeViewModelBelowTabVisibility((androidx.databinding.ObservableField<java.lang.Boolean>) object, fieldId);
            case 2 :
                return onChangeViewModelAgreement((androidx.databinding.ObservableField<java.lang.Boolean>) object, fieldId);
            case 3 :
                return onChangeViewModelSubscriptionVisibility((androidx.databinding.ObservableField<java.lang.Integer>) object, fieldId);
            case 4 :
                return onChangeViewModelNonSubscriptionVisibility((androidx.databinding.ObservableField<java.lang.Integer>) object, fieldId);
            case 5 :
                return onChangeViewModelIs7dayVisibility((androidx.databinding.ObservableField<java.lang.Boolean>) object, fieldId);
            case 6 :
                return onChangeViewModelIsDays30((androidx.databinding.ObservableField<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelTopTabVisibility(androidx.databinding.ObservableField<java.lang.Boolean> ViewModelTopTabVisibility, int fieldId) {
        // Only a whole-object notification (BR._all) marks the field dirty and returns true;
        // notifications with any other property id are ignored. The other six handlers follow the
        // same pattern with bits 0x2 to 0x40.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelBelowTabVisibility(androidx.databinding.ObservableField<java.lang.Boolean> ViewModelBelowTabVisibility, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelAgreement(androidx.databinding.ObservableField<java.lang.Boolean> ViewModelAgreement, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelSubscriptionVisibility(androidx.databinding.ObservableField<java.lang.Integer> ViewModelSubscriptionVisibility, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelNonSubscriptionVisibility(androidx.databinding.ObservableField<java.lang.Integer> ViewModelNonSubscriptionVisibility, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelIs7dayVisibility(androidx.databinding.ObservableField<java.lang.Boolean> ViewModelIs7dayVisibility, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x40 feeds both plan tiles: under mask 0x1c0 it sets the backgrounds and icon visibility
     * of the 7-day and 30-day containers together.
     */
    private boolean onChangeViewModelIsDays30(androidx.databinding.ObservableField<java.lang.Boolean> ViewModelIsDays30, int fieldId) {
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
        long dirtyFlags = 0;
        // Snapshots and clears the flags in one locked step, so a change that arrives while this
        // method runs sets a fresh bit and is handled by the next pass rather than lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Read once; if it is null every field reference below stays null, listeners are dropped
        // through updateRegistration, and values fall back to false or 0.
        PayCloudViewModel viewModel = mViewModel;
        int topTabVisibility = 0;
        int belowTabVisibility = 0;
        Drawable agreementIconDrawable = null;
        BindingCommand viewModelActivateClickCommand = null;
        BindingCommand viewModelAgreementOnClickCommand = null;
        BindingCommand viewModelDays30ClickCommand = null;
        BindingCommand viewModelSubscriptionClickCommand = null;
        BindingCommand viewModelSingleClickCommand = null;
        BindingCommand viewModelDays7ClickCommand = null;
        int subscriptionLineVisibility = 0;
        int singleLineVisibility = 0;
        int days7ContainerVisibility = 0;
        int days7IconVisibility = 0;
        int days30IconVisibility = 0;
        Drawable days7ContainerBackground = null;
        Drawable days30ContainerBackground = null;

        // Worked example: only agreement changed, so dirtyFlags is 0x4. 0x1ff matches, and of the
        // inner masks only 0x184 does, so only the agreement icon is recomputed and only
        // ivAgreement's drawable is written below; the click commands are left alone.
        if ((dirtyFlags & 0x1ffL) != 0) {
            if ((dirtyFlags & 0x181L) != 0) {
                ObservableField<Boolean> viewModelTopTabVisibility = null;
                if (viewModel != null) {
                    // read viewModel.topTabVisibility
                    viewModelTopTabVisibility = viewModel.topTabVisibility;
                }
                // Registers a listener for field 0 on the current ObservableField, which leads
                // back into onFieldChange with localFieldId 0; passing null drops any earlier
                // registration. Each block below does the same with its own id.
                updateRegistration(0, viewModelTopTabVisibility);

                // read safeUnbox(viewModel.topTabVisibility.get())
                boolean topTabVisible = ViewDataBinding.safeUnbox(viewModelTopTabVisibility != null
                        ? viewModelTopTabVisibility.get() : null);
                if ((dirtyFlags & 0x181L) != 0) {
                    dirtyFlags |= topTabVisible ? 0x1000000L : 0x800000L;
                }
                // false, including a null field or a null view model, maps to GONE, so the top tab
                // row is hidden by default.
                topTabVisibility = topTabVisible ? View.VISIBLE : View.GONE;
            }
            if ((dirtyFlags & 0x182L) != 0) {
                ObservableField<Boolean> viewModelBelowTabVisibility = null;
                if (viewModel != null) {
                    // read viewModel.belowTabVisibility
                    viewModelBelowTabVisibility = viewModel.belowTabVisibility;
                }
                updateRegistration(1, viewModelBelowTabVisibility);

                // read safeUnbox(viewModel.belowTabVisibility.get())
                boolean belowTabVisible = ViewDataBinding.safeUnbox(viewModelBelowTabVisibility != null
                        ? viewModelBelowTabVisibility.get() : null);
                if ((dirtyFlags & 0x182L) != 0) {
                    dirtyFlags |= belowTabVisible ? 0x400000L : 0x200000L;
                }
                // This one value is later applied to all three below-tab views.
                belowTabVisibility = belowTabVisible ? View.VISIBLE : View.GONE;
            }
            if ((dirtyFlags & 0x184L) != 0) {
                ObservableField<Boolean> viewModelAgreement = null;
                if (viewModel != null) {
                    // read viewModel.agreement
                    viewModelAgreement = viewModel.agreement;
                }
                updateRegistration(2, viewModelAgreement);

                // read safeUnbox(viewModel.agreement.get())
                boolean agreed = ViewDataBinding.safeUnbox(viewModelAgreement != null
                        ? viewModelAgreement.get() : null);
                if ((dirtyFlags & 0x184L) != 0) {
                    dirtyFlags |= agreed ? 0x400L : 0x200L;
                }
                // The drawable is loaded with the ImageView's own context; agreed picks
                // icon_selected and anything else, including a null value, picks comm_bg_cb.
                agreementIconDrawable = AppCompatResources.getDrawable(ivAgreement.getContext(),
                        agreed ? R.drawable.icon_selected : R.drawable.comm_bg_cb);
            }
            // Commands are plain fields, not observables, so they are read only when the view
            // model is replaced or everything is invalidated (mask 0x180); a change in any
            // ObservableField never rebinds them. With a null view model all six stay null and are
            // passed on as null.
            if ((dirtyFlags & 0x180L) != 0 && viewModel != null) {
                viewModelActivateClickCommand = viewModel.activateClickCommand;
                viewModelAgreementOnClickCommand = viewModel.agreementOnClickCommand;
                viewModelDays30ClickCommand = viewModel.days30ClickCommand;
                viewModelSubscriptionClickCommand = viewModel.subscriptionClickCommand;
                viewModelSingleClickCommand = viewModel.singleClickCommand;
                viewModelDays7ClickCommand = viewModel.days7ClickCommand;
            }
            // The Integer is used directly as a View visibility constant; a null field or value
            // unboxes to 0, which is View.VISIBLE, so the subscription line shows unless the view
            // model holds GONE or INVISIBLE.
            if ((dirtyFlags & 0x188L) != 0) {
                ObservableField<Integer> viewModelSubscriptionVisibility = null;
                if (viewModel != null) {
                    // read viewModel.subscriptionVisibility
                    viewModelSubscriptionVisibility = viewModel.subscriptionVisibility;
                }
                updateRegistration(3, viewModelSubscriptionVisibility);

                // read safeUnbox(viewModel.subscriptionVisibility.get())
                subscriptionLineVisibility = ViewDataBinding.safeUnbox(viewModelSubscriptionVisibility != null
                        ? viewModelSubscriptionVisibility.get() : null);
            }
            // Same as the subscription block but for nonSubscriptionVisibility, whose value goes
            // to singleLine; null again yields 0, which is VISIBLE.
            if ((dirtyFlags & 0x190L) != 0) {
                ObservableField<Integer> viewModelNonSubscriptionVisibility = null;
                if (viewModel != null) {
                    // read viewModel.nonSubscriptionVisibility
                    viewModelNonSubscriptionVisibility = viewModel.nonSubscriptionVisibility;
                }
                updateRegistration(4, viewModelNonSubscriptionVisibility);

                // read safeUnbox(viewModel.nonSubscriptionVisibility.get())
                singleLineVisibility = ViewDataBinding.safeUnbox(viewModelNonSubscriptionVisibility != null
                        ? viewModelNonSubscriptionVisibility.get() : null);
            }
            // is7dayVisibility only controls whether the 7-day container is shown; its background
            // and icon come from isDays30 in the next block.
            if ((dirtyFlags & 0x1a0L) != 0) {
                ObservableField<Boolean> viewModelIs7dayVisibility = null;
                if (viewModel != null) {
                    // read viewModel.is7dayVisibility
                    viewModelIs7dayVisibility = viewModel.is7dayVisibility;
                }
                updateRegistration(5, viewModelIs7dayVisibility);

                // read safeUnbox(viewModel.is7dayVisibility.get())
                boolean days7Visible = ViewDataBinding.safeUnbox(viewModelIs7dayVisibility != null
                        ? viewModelIs7dayVisibility.get() : null);
                if ((dirtyFlags & 0x1a0L) != 0) {
                    dirtyFlags |= days7Visible ? 0x40000L : 0x20000L;
                }
                days7ContainerVisibility = days7Visible ? View.VISIBLE : View.GONE;
            }
            if ((dirtyFlags & 0x1c0L) != 0) {
                ObservableField<Boolean> viewModelIsDays30 = null;
                if (viewModel != null) {
                    // read viewModel.isDays30
                    viewModelIsDays30 = viewModel.isDays30;
                }
                updateRegistration(6, viewModelIsDays30);

                // read safeUnbox(viewModel.isDays30.get())
                boolean isDays30 = ViewDataBinding.safeUnbox(viewModelIsDays30 != null
                        ? viewModelIsDays30.get() : null);
                if ((dirtyFlags & 0x1c0L) != 0) {
                    dirtyFlags |= isDays30 ? 0x115000L : 0x8a800L;
                }
                // the selected plan gets the yellow background and shows its icon
                days7IconVisibility = isDays30 ? View.GONE : View.VISIBLE;
                // Worked example: isDays30 false or null gives days7Icon VISIBLE with the yellow
                // background and days30Icon GONE with the gray one; true swaps both pairs.
                days7ContainerBackground = AppCompatResources.getDrawable(days7Container.getContext(),
                        isDays30 ? R.drawable.pay_bg_pay_cloud_item_gray : R.drawable.pay_bg_pay_cloud_item_yellow);
                days30IconVisibility = isDays30 ? View.VISIBLE : View.GONE;
                days30ContainerBackground = AppCompatResources.getDrawable(days30Container.getContext(),
                        isDays30 ? R.drawable.pay_bg_pay_cloud_item_yellow : R.drawable.pay_bg_pay_cloud_item_gray);
            }
        }
        // The write phase reuses each computation mask, so a view is written only when its local
        // was computed above; otherwise the default null or 0 would overwrite the view.
        if ((dirtyFlags & 0x184L) != 0) {
            ImageViewBindingAdapter.setImageDrawable(this.ivAgreement, agreementIconDrawable);
        }
        if ((dirtyFlags & 0x180L) != 0) {
            // Click handlers go to six views, including ivAgreement, which also receives the
            // agreement drawable above.
            ViewAdapter.onClickCommand(this.ivAgreement, viewModelAgreementOnClickCommand, false);
            ViewAdapter.onClickCommand(this.days7Container, viewModelDays7ClickCommand, false);
            ViewAdapter.onClickCommand(this.days30Container, viewModelDays30ClickCommand, false);
            ViewAdapter.onClickCommand(this.singleForm, viewModelSingleClickCommand, false);
            ViewAdapter.onClickCommand(this.subscriptionForm, viewModelSubscriptionClickCommand, false);
            ViewAdapter.onClickCommand(this.tvActivate, viewModelActivateClickCommand, false);
        }
        if ((dirtyFlags & 0x181L) != 0) {
            this.topTabContainer.setVisibility(topTabVisibility);
        }
        if ((dirtyFlags & 0x1a0L) != 0) {
            // days7Container gets its visibility from bit 0x20 here and its background from bit
            // 0x40 below, so the two can change independently.
            this.days7Container.setVisibility(days7ContainerVisibility);
        }
        if ((dirtyFlags & 0x1c0L) != 0) {
            ViewBindingAdapter.setBackground(this.days7Container, days7ContainerBackground);
            this.days7Icon.setVisibility(days7IconVisibility);
            ViewBindingAdapter.setBackground(this.days30Container, days30ContainerBackground);
            this.days30Icon.setVisibility(days30IconVisibility);
        }
        if ((dirtyFlags & 0x182L) != 0) {
            // The same GONE or VISIBLE value is written to the container, its text and its line
            // together.
            this.belowTabContainer.setVisibility(belowTabVisibility);
            this.belowTabText.setVisibility(belowTabVisibility);
            this.belowTabLine.setVisibility(belowTabVisibility);
        }
        if ((dirtyFlags & 0x190L) != 0) {
            // singleLine is driven by nonSubscriptionVisibility (bit 0x10) and subscriptionLine by
            // subscriptionVisibility (bit 0x8).
            this.singleLine.setVisibility(singleLineVisibility);
        }
        if ((dirtyFlags & 0x188L) != 0) {
            this.subscriptionLine.setVisibility(subscriptionLineVisibility);
        }
    }
    /* flag mapping
        flag 0 (0x1L): viewModel.topTabVisibility
        flag 1 (0x2L): viewModel.belowTabVisibility
        flag 2 (0x4L): viewModel.agreement
        flag 3 (0x8L): viewModel.subscriptionVisibility
        flag 4 (0x10L): viewModel.nonSubscriptionVisibility
        flag 5 (0x20L): viewModel.is7dayVisibility
        flag 6 (0x40L): viewModel.isDays30
        flag 7 (0x80L): viewModel
        flag 8 (0x100L): null
    flag mapping end*/
}
