/*
 * Implements the 4G plan binding with two dirty bits: 0x2 is set when the view model is replaced
 * and 0x1 when its agreement field changes; invalidateAll sets both. executeBindings takes and
 * clears the bits under the lock, re-registers the agreement field, and redraws the check every
 * time. The four click commands are attached only on passes where 0x2 was set.
 */
package cn.sylato.ubox.databinding;

import android.util.SparseIntArray;
import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binds the views of pay_layout_4g by id.
 */
public class FragmentPay4GMvBindingImpl extends FragmentPay4GMvBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    // No included layouts, so mapBindings only looks up the id'd views.
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Slot numbers 1 to 15 must match the cast order in the private constructor; slot 0 is the
    // root.
    sViewsWithIds.put(cn.sylato.pay.R.id.iv_agreement, 1);
    sViewsWithIds.put(cn.sylato.pay.R.id.ll_content, 2);
    sViewsWithIds.put(cn.sylato.pay.R.id.longtip_tv, 3);
    sViewsWithIds.put(cn.sylato.pay.R.id.product_content, 4);
    sViewsWithIds.put(cn.sylato.pay.R.id.scroll, 5);
    sViewsWithIds.put(cn.sylato.pay.R.id.shorttip_img, 6);
    sViewsWithIds.put(cn.sylato.pay.R.id.shorttip_tv, 7);
    sViewsWithIds.put(cn.sylato.pay.R.id.single_form, 8);
    sViewsWithIds.put(cn.sylato.pay.R.id.subscription_form, 9);
    sViewsWithIds.put(cn.sylato.pay.R.id.tip_rl, 10);
    sViewsWithIds.put(cn.sylato.pay.R.id.total_price_container, 11);
    sViewsWithIds.put(cn.sylato.pay.R.id.total_price_tv, 12);
    sViewsWithIds.put(cn.sylato.pay.R.id.tv_activate, 13);
    sViewsWithIds.put(cn.sylato.pay.R.id.tv_agreement, 14);
    sViewsWithIds.put(cn.sylato.pay.R.id.tv_empty_service_tips, 15);
  }

  /**
   * Starts with every bit set; the constructor's invalidateAll replaces it with 0x3.
   */
  private long mDirtyFlags = -1L;

  public FragmentPay4GMvBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Sixteen slots: the root plus the fifteen id'd views.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
  }

  private FragmentPay4GMvBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // One observable slot is reserved, matching updateRegistration(0, ...) in executeBindings.
    super(bindingComponent, root, 1
        , (android.widget.ImageView) bindings[1]
        , (android.widget.LinearLayout) bindings[2]
        , (android.widget.TextView) bindings[3]
        , (android.widget.LinearLayout) bindings[4]
        , (androidx.core.widget.NestedScrollView) bindings[5]
        , (android.widget.ImageView) bindings[6]
        , (android.widget.TextView) bindings[7]
        , (android.widget.TextView) bindings[8]
        , (android.widget.TextView) bindings[9]
        , (android.widget.RelativeLayout) bindings[10]
        , (android.widget.LinearLayout) bindings[11]
        , (android.widget.TextView) bindings[12]
        , (android.widget.TextView) bindings[13]
        , (android.widget.TextView) bindings[14]
        , (android.widget.TextView) bindings[15]
        );
    ((View) bindings[0]).setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // 0x3 combines both bits, so a full pass redraws the check and reattaches all click
      // commands.
      mDirtyFlags = 0x3L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      return mDirtyFlags != 0;
    }
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    if (cn.sylato.pay.BR.viewModel == variableId) {
      setViewModel((cn.sylato.pay.viewmodel.Pay4GViewModel) variable);
      return true;
    }
    return false;
  }

  @Override
  public void setViewModel(@Nullable cn.sylato.pay.viewmodel.Pay4GViewModel viewModel) {
    this.mViewModel = viewModel;
    synchronized(this) {
      // Setting 0x2 makes the next pass reattach the click commands from the new model.
      mDirtyFlags |= 0x2L;
    }
    // Tells listeners of this binding that the bindable viewModel property changed before the
    // rebind is scheduled.
    notifyPropertyChanged(cn.sylato.pay.BR.viewModel);
    super.requestRebind();
  }

  /** Field 0 is viewModel.agreement: its changes redraw the agreement check. */
  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // ObservableField.set notifies with BR._all, so only such whole-field changes in slot 0 mark
    // the binding dirty.
    if (localFieldId == 0 && fieldId == cn.sylato.pay.BR._all) {
      synchronized(this) {
        // Returning true after setting 0x1 lets the base class schedule a rebind for the check.
        mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }

  /**
   * The agreement check follows viewModel.agreement; the plan kind tabs, the check and the
   * activate button run the view model's commands.
   */
  @Override
  protected void executeBindings() {
    long dirtyFlags;
    synchronized(this) {
      // Taking and clearing the bits in one locked step means a change arriving during this pass
      // sets bits again for the next one.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    cn.sylato.pay.viewmodel.Pay4GViewModel viewModel = mViewModel;
    androidx.databinding.ObservableField<Boolean> agreement = viewModel != null ? viewModel.agreement : null;
    // Moves slot 0's listener to the current agreement field, or drops it when the model or field
    // is null.
    updateRegistration(0, agreement);
    // safeUnbox gives false for null, so a missing model or an unset field draws the unchecked
    // image.
    boolean agreed = ViewDataBinding.safeUnbox(agreement != null ? agreement.get() : null);
    // Example: agreement holds TRUE, so agreed is true and icon_selected is shown; FALSE or null
    // shows comm_bg_cb.
    this.ivAgreement.setImageResource(agreed ? cn.sylato.pay.R.drawable.icon_selected : cn.sylato.pay.R.drawable.comm_bg_cb);
    // When only 0x1 is set, for example after the user toggles agreement, this block is skipped
    // and just the check image is redrawn.
    if ((dirtyFlags & 0x2L) != 0) {
      cn.sylato.mvvm.binding.viewadapter.view.ViewAdapter.onClickCommand(this.ivAgreement, viewModel != null ? viewModel.agreementOnClickCommand : null, false);
      cn.sylato.mvvm.binding.viewadapter.view.ViewAdapter.onClickCommand(this.subscriptionForm, viewModel != null ? viewModel.subscriptionClickCommand : null, false);
      cn.sylato.mvvm.binding.viewadapter.view.ViewAdapter.onClickCommand(this.singleForm, viewModel != null ? viewModel.singleClickCommand : null, false);
      cn.sylato.mvvm.binding.viewadapter.view.ViewAdapter.onClickCommand(this.tvActivate, viewModel != null ? viewModel.activateClickCommand : null, false);
    }
  }
}
