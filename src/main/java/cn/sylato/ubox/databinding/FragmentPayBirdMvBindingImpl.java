/*
 * Binds the bird plan fragment's views to a PayBirdViewModel: four observable fields set the top
 * tab bar's visibility, the agreement icon and the two tab underlines, and four commands become
 * click handlers. Model swaps and field changes only mark bits in mDirtyFlags and request a
 * rebind. executeBindings then snapshots and clears those bits under the lock and refreshes only
 * the views whose masks match. Every refresh re-registers its slot, so listeners follow the
 * current model's fields.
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

import cn.sylato.mvvm.binding.command.BindingCommand;
import cn.sylato.mvvm.binding.viewadapter.view.ViewAdapter;
import cn.sylato.pay.BR;
import cn.sylato.pay.R;
import cn.sylato.pay.viewmodel.PayBirdViewModel;

/**
 * Watches viewModel.topTabVisibility, agreement, subscriptionVisibility and nonSubscriptionVisibility
 * (local slots 0 to 3); binds the tab, agreement and activate clicks to the view model's commands.
 */
public class FragmentPayBirdMvBindingImpl extends FragmentPayBirdMvBinding {

    /**
     * No included layouts exist here, so mapBindings builds no nested bindings.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views with ids and no expressions take slots 8 to 11; slots 0 to 7 carry expressions.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.ll_content, 8);
        sViewsWithIds.put(R.id.tv_expire, 9);
        sViewsWithIds.put(R.id.tv_agreement, 10);
        sViewsWithIds.put(R.id.tv_empty_service_tips, 11);
    }
    /**
     * These views are private: slot 0 is the root, slot 1 the tab bar, and slots 3 and 5 the tab
     * underlines; only the binding updates them.
     */
    @NonNull
    private final android.widget.RelativeLayout rootContainer;
    @NonNull
    private final android.widget.LinearLayout topTabContainer;
    @NonNull
    private final android.widget.ImageView subscriptionLine;
    @NonNull
    private final android.widget.ImageView singleLine;
    /**
     * Has one bit per source, as the flag mapping lists. It is -1 until invalidateAll in the
     * constructor sets 0x20, the full-rebind bit present in every mask of executeBindings.
     */
    private long mDirtyFlags = -1;

    public FragmentPayBirdMvBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The tree is mapped into 12 slots, covering the views tagged for expressions and the ids
        // in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private FragmentPayBirdMvBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // There are four local slots, one per observable field. The views are passed up by slot
        // index, for example tvActivate from slot 6 and tvExpire from slot 9.
        super(bindingComponent, root, 4
            , (android.widget.ImageView) bindings[7]
            , (android.widget.LinearLayout) bindings[8]
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.LinearLayout) bindings[2]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[9]
            );
        this.rootContainer = (android.widget.RelativeLayout) bindings[0];
        // Removes the tags mapBindings relied on to find each view, leaving those views' tags
        // free.
        this.rootContainer.setTag(null);
        this.topTabContainer = (android.widget.LinearLayout) bindings[1];
        this.topTabContainer.setTag(null);
        this.subscriptionLine = (android.widget.ImageView) bindings[3];
        this.subscriptionLine.setTag(null);
        this.singleLine = (android.widget.ImageView) bindings[5];
        this.singleLine.setTag(null);
        this.ivAgreement.setTag(null);
        this.singleForm.setTag(null);
        this.subscriptionForm.setTag(null);
        this.tvActivate.setTag(null);
        // Ties root to this binding, so DataBindingUtil finds this object when looking the view
        // up.
        setRootTag(root);
        // Schedules the first full bind; the views keep their layout defaults until it runs.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This replaces rather than ORs: pending field bits are discarded because 0x20
                // already refreshes every view.
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Stays true from the first change until executeBindings zeroes the bits.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Any other variable id leaves the binding unchanged and returns false, which tells
        // generic callers that this layout does not use that id.
        if (BR.viewModel == variableId) {
            setViewModel((PayBirdViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable PayBirdViewModel ViewModel) {
        // Set without the lock; executeBindings reads the field into a local once, so one pass
        // uses one model.
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Every mask in executeBindings contains 0x10, so a model swap rebinds all views and
            // re-registers all four slots.
            mDirtyFlags |= 0x10L;
        }
        // Notifies anything observing this binding's viewModel property.
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot n sets dirty bit 1 << n, as registered in executeBindings.
        if (localFieldId >= 0 && localFieldId < 4 && fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 1L << localFieldId;
            }
            // A true result makes the base class request a rebind; a change reported for a
            // specific field id rather than BR._all is not handled.
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Swapping the bits out under the lock means changes made during the pass set new bits
            // and trigger a later pass instead of vanishing.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        PayBirdViewModel viewModel = mViewModel;
        // A null model leaves every field null, so updateRegistration drops the old listener and
        // safeUnbox returns false or 0.
        ObservableField<Boolean> viewModelTopTabVisibility = viewModel != null ? viewModel.topTabVisibility : null;
        ObservableField<Boolean> viewModelAgreement = viewModel != null ? viewModel.agreement : null;
        ObservableField<Integer> viewModelSubscriptionVisibility = viewModel != null ? viewModel.subscriptionVisibility : null;
        ObservableField<Integer> viewModelNonSubscriptionVisibility = viewModel != null ? viewModel.nonSubscriptionVisibility : null;

        // 0x31 is the sum of 0x1 for topTabVisibility, 0x10 for the model and 0x20 for a full
        // rebind; the following masks use 0x2, 0x4 and 0x8 in the same way.
        if ((dirtyFlags & 0x31L) != 0) {
            // Registering before reading keeps slot 0 attached to the current model's field.
            updateRegistration(0, viewModelTopTabVisibility);
            boolean topTabVisible = ViewDataBinding.safeUnbox(viewModelTopTabVisibility != null
                    ? viewModelTopTabVisibility.get() : null);
            // A null or false value gives GONE, so the bar takes up no space.
            this.topTabContainer.setVisibility(topTabVisible ? View.VISIBLE : View.GONE);
        }
        if ((dirtyFlags & 0x32L) != 0) {
            updateRegistration(1, viewModelAgreement);
            boolean agreed = ViewDataBinding.safeUnbox(viewModelAgreement != null ? viewModelAgreement.get() : null);
            // For example, agreement true uses icon_selected, while false or null uses comm_bg_cb.
            Drawable agreementIconDrawable = AppCompatResources.getDrawable(ivAgreement.getContext(),
                    agreed ? R.drawable.icon_selected : R.drawable.comm_bg_cb);
            ImageViewBindingAdapter.setImageDrawable(this.ivAgreement, agreementIconDrawable);
        }
        if ((dirtyFlags & 0x34L) != 0) {
            updateRegistration(2, viewModelSubscriptionVisibility);
            // The boxed value goes straight to setVisibility, so it must be a View visibility
            // constant; null unboxes to 0, which is View.VISIBLE.
            this.subscriptionLine.setVisibility(ViewDataBinding.safeUnbox(viewModelSubscriptionVisibility != null
                    ? viewModelSubscriptionVisibility.get() : null));
        }
        if ((dirtyFlags & 0x38L) != 0) {
            updateRegistration(3, viewModelNonSubscriptionVisibility);
            this.singleLine.setVisibility(ViewDataBinding.safeUnbox(viewModelNonSubscriptionVisibility != null
                    ? viewModelNonSubscriptionVisibility.get() : null));
        }
        // The commands are not observable, so their click handlers change only with a new model or
        // a full rebind.
        if ((dirtyFlags & 0x30L) != 0) {
            BindingCommand agreementCommand = viewModel != null ? viewModel.agreementOnClickCommand : null;
            BindingCommand subscriptionCommand = viewModel != null ? viewModel.subscriptionClickCommand : null;
            BindingCommand singleCommand = viewModel != null ? viewModel.singleClickCommand : null;
            BindingCommand activateCommand = viewModel != null ? viewModel.activateClickCommand : null;
            ViewAdapter.onClickCommand(this.ivAgreement, agreementCommand, false);
            ViewAdapter.onClickCommand(this.subscriptionForm, subscriptionCommand, false);
            ViewAdapter.onClickCommand(this.singleForm, singleCommand, false);
            ViewAdapter.onClickCommand(this.tvActivate, activateCommand, false);
        }
    }
    /* flag mapping
        flag 0 (0x1L): viewModel.topTabVisibility
        flag 1 (0x2L): viewModel.agreement
        flag 2 (0x4L): viewModel.subscriptionVisibility
        flag 3 (0x8L): viewModel.nonSubscriptionVisibility
        flag 4 (0x10L): viewModel
        flag 5 (0x20L): null
    flag mapping end*/
}
