/*
 * Finds the views of activity_flow_query through sViewsWithIds and sIncludes, and keeps them in
 * step with a QueryFlowViewModel. setViewModel registers the model's 16 observable fields under
 * local ids 0 to 15, sets the single dirty bit and requests a rebind. Any later change to those
 * fields sets the same bit through onFieldChange. executeBindings then clears the bit and copies
 * every text, the QR bitmap and every visibility into the views, attaches the save listener, and
 * rebinds the included title. Because dirty state is one bit, any change rewrites all of these
 * views.
 */
package cn.sylato.pay.databinding;

import android.util.SparseIntArray;
import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binds the views of activity_flow_query by id and shows the view model's fields in them.
 */
public class ActivityFlowQueryBindingImpl extends ActivityFlowQueryBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    // 18 slots: index 0 is the root, 1 is the included detail_title, and 2 to 17 are the id views
    // listed below.
    sIncludes = new ViewDataBinding.IncludedLayouts(18);
    // The first argument, 0, names the slot of the layout holding the include, here the root; the
    // include's own binding goes in slot 1.
    sIncludes.setIncludes(0, new String[] {"detail_title"}, new int[] {1}, new int[] {cn.sylato.pay.R.layout.detail_title});
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(cn.sylato.pay.R.id.rl_content, 2);
    sViewsWithIds.put(cn.sylato.pay.R.id.card_tip, 3);
    sViewsWithIds.put(cn.sylato.pay.R.id.offer_tips, 4);
    sViewsWithIds.put(cn.sylato.pay.R.id.ll_card_info, 5);
    sViewsWithIds.put(cn.sylato.pay.R.id.iccid_name, 6);
    sViewsWithIds.put(cn.sylato.pay.R.id.iccid, 7);
    sViewsWithIds.put(cn.sylato.pay.R.id.operator, 8);
    sViewsWithIds.put(cn.sylato.pay.R.id.batch, 9);
    sViewsWithIds.put(cn.sylato.pay.R.id.ll_expire, 10);
    sViewsWithIds.put(cn.sylato.pay.R.id.expire_date, 11);
    sViewsWithIds.put(cn.sylato.pay.R.id.in_subscription, 12);
    sViewsWithIds.put(cn.sylato.pay.R.id.ll_flow, 13);
    sViewsWithIds.put(cn.sylato.pay.R.id.left_data, 14);
    sViewsWithIds.put(cn.sylato.pay.R.id.iv_qrcode, 15);
    sViewsWithIds.put(cn.sylato.pay.R.id.btn_save, 16);
    sViewsWithIds.put(cn.sylato.pay.R.id.btn_charge, 17);
  }

  /**
   * Starts with every bit set; the constructor's invalidateAll then narrows it to 0x1.
   */
  private long mDirtyFlags = -1L;

  public ActivityFlowQueryBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // mapBindings walks the view tree under root and fills an 18-entry array using the two tables
    // above.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds));
  }

  private ActivityFlowQueryBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // 16 matches the number of observable fields registered in setViewModel. Each cast takes its
    // view from the slot given in sViewsWithIds, for example batch from 9 and btnCharge from 17.
    super(bindingComponent, root, 16
        , (android.widget.TextView) bindings[9]
        , (android.widget.Button) bindings[17]
        , (android.widget.Button) bindings[16]
        , (android.widget.TextView) bindings[3]
        , (com.eldania.uboxpro.databinding.DetailTitleBinding) bindings[1]
        , (android.widget.TextView) bindings[11]
        , (android.widget.TextView) bindings[7]
        , (android.widget.TextView) bindings[6]
        , (android.widget.TextView) bindings[12]
        , (android.widget.ImageView) bindings[15]
        , (android.widget.TextView) bindings[14]
        , (android.widget.LinearLayout) bindings[5]
        , (android.widget.LinearLayout) bindings[10]
        , (android.widget.LinearLayout) bindings[13]
        , (android.widget.TextView) bindings[4]
        , (android.widget.TextView) bindings[8]
        , (android.widget.LinearLayout) bindings[2]
        );
    // Attaches the title binding to this one, so its rebinds are driven from here.
    setContainedBinding(this.detailTitle);
    ((View) bindings[0]).setTag(null);
    // Tags the root with this binding so DataBindingUtil.getBinding can find it later.
    setRootTag(root);
    // Marks everything dirty so the first pass shows the model's values once a model is set.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // 0x1 is the only flag in use; every kind of change sets it.
      mDirtyFlags = 0x1L;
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
    // The binding also counts as pending while the included title has work left.
    return detailTitle.hasPendingBindings();
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // viewModel is the only variable known here; any other id returns false, so the caller can
    // tell it was not accepted.
    if (cn.sylato.pay.BR.viewModel == variableId) {
      setViewModel((cn.sylato.pay.viewmodel.QueryFlowViewModel) variable);
      return true;
    }
    return false;
  }

  @Override
  public void setViewModel(@Nullable cn.sylato.pay.viewmodel.QueryFlowViewModel viewModel) {
    this.mViewModel = viewModel;
    // Each field gets its own local id. Passing null drops the earlier listener when the model is
    // cleared.
    updateRegistration(0, viewModel == null ? null : viewModel.iccidStrName);
    updateRegistration(1, viewModel == null ? null : viewModel.iccidStr);
    updateRegistration(2, viewModel == null ? null : viewModel.batch);
    updateRegistration(3, viewModel == null ? null : viewModel.operator);
    updateRegistration(4, viewModel == null ? null : viewModel.expireDate);
    updateRegistration(5, viewModel == null ? null : viewModel.leftData);
    updateRegistration(6, viewModel == null ? null : viewModel.cardTip);
    updateRegistration(7, viewModel == null ? null : viewModel.offerTips);
    updateRegistration(8, viewModel == null ? null : viewModel.qrCodeBitmap);
    updateRegistration(9, viewModel == null ? null : viewModel.cardInfoVisibility);
    updateRegistration(10, viewModel == null ? null : viewModel.expireVisibility);
    updateRegistration(11, viewModel == null ? null : viewModel.inSubscriptionVisibility);
    updateRegistration(12, viewModel == null ? null : viewModel.flowVisibility);
    updateRegistration(13, viewModel == null ? null : viewModel.cardTipVisibility);
    updateRegistration(14, viewModel == null ? null : viewModel.rechargeVisibility);
    updateRegistration(15, viewModel == null ? null : viewModel.offerTipsVisibility);
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    // A rebind is requested even for a null model; executeBindings then returns early and leaves
    // the views as they are.
    requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // A change to any of the 16 fields, whichever it is, marks the whole binding dirty.
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    // Returning true tells the base class that a rebind is needed.
    return true;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      // The flag is cleared before reading, so a change that arrives during the copy sets the bit
      // again and causes another pass.
      mDirtyFlags = 0;
    }
    cn.sylato.pay.viewmodel.QueryFlowViewModel viewModel = mViewModel;
    // With no model, the views keep their current content and the title is not rebound either.
    if (viewModel == null) {
      return;
    }
    iccidName.setText(viewModel.iccidStrName.get());
    iccid.setText(viewModel.iccidStr.get());
    batch.setText(viewModel.batch.get());
    operator.setText(viewModel.operator.get());
    expireDate.setText(viewModel.expireDate.get());
    leftData.setText(viewModel.leftData.get());
    cardTip.setText(viewModel.cardTip.get());
    offerTips.setText(viewModel.offerTips.get());
    ivQrcode.setImageBitmap(viewModel.qrCodeBitmap.get());
    llCardInfo.setVisibility(visibility(viewModel.cardInfoVisibility.get()));
    llExpire.setVisibility(visibility(viewModel.expireVisibility.get()));
    inSubscription.setVisibility(visibility(viewModel.inSubscriptionVisibility.get()));
    llFlow.setVisibility(visibility(viewModel.flowVisibility.get()));
    cardTip.setVisibility(visibility(viewModel.cardTipVisibility.get()));
    btnCharge.setVisibility(visibility(viewModel.rechargeVisibility.get()));
    offerTips.setVisibility(visibility(viewModel.offerTipsVisibility.get()));
    // The listener is set again on every pass and calls the model's save command at tap time.
    btnSave.setOnClickListener(v -> viewModel.saveOnClickCommand.execute());
    executeBindingsOn(detailTitle);
  }

  private static int visibility(Integer value) {
    // A null value shows the view. Otherwise the Integer goes to setVisibility unchanged, so the
    // model is expected to hold View.VISIBLE, INVISIBLE or GONE.
    return value == null ? View.VISIBLE : value;
  }
}
