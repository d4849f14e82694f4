/*
 * Binds an AiDetailViewModel's nine observable fields to the image and four text views of the
 * ai_detali layout. setViewModel registers a listener on each field in a fixed slot order. Any
 * field change, a new view model or invalidateAll sets the single dirty bit 0x1 and requests a
 * rebind. executeBindings then clears the bit and writes every field to its view, so one change
 * refreshes all five views. mDirtyFlags is the shared state, read and written only while holding
 * the binding's own lock.
 */
package cn.sylato.player.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import cn.sylato.player.R;

/**
 * Fills AiDetaliBinding from the ai_detali layout and shows the view model's fields in it.
 */
public class AiDetaliBindingImpl extends AiDetaliBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    // Each id maps to its slot in the array that mapBindings fills. Slot 0 is the root, so the
    // five ids take slots 1 to 5.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.ai_detail_img, 1);
    sViewsWithIds.put(R.id.ai_detail_name, 2);
    sViewsWithIds.put(R.id.ai_detail_similarity, 3);
    sViewsWithIds.put(R.id.ai_detail_text, 4);
    sViewsWithIds.put(R.id.ai_detail_description, 5);
  }

  /**
   * Any non-zero value means a rebind is pending; the methods below only ever set bit 0x1.
   */
  private long mDirtyFlags = -1L;

  public AiDetaliBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    // 6 is the array size: the root plus the five views found by id.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }

  private AiDetaliBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // 9 local field slots, one for each observable that setViewModel registers. Each view comes
    // from the slot set in the static block, e.g. slot 5 is the description text.
    super(bindingComponent, root, 9
        , (android.widget.TextView) bindings[5]
        , (android.widget.ImageView) bindings[1]
        , (android.widget.TextView) bindings[2]
        , (android.widget.TextView) bindings[3]
        , (android.widget.TextView) bindings[4]
        );
    ((View) bindings[0]).setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // Assigning rather than OR-ing replaces the initial all-ones value with the one bit used
      // here.
      mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      // Any non-zero flag counts, including the all-ones start value.
      return mDirtyFlags != 0;
    }
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // Only the viewModel id is handled; the cast throws ClassCastException if another type arrives
    // under that id.
    if (cn.sylato.player.BR.viewModel == variableId) {
      setViewModel((cn.sylato.player.viewmodel.AiDetailViewModel) variable);
      return true;
    }
    // false tells the caller that this layout has no variable with that id.
    return false;
  }

  @Override
  public void setViewModel(@Nullable cn.sylato.player.viewmodel.AiDetailViewModel viewModel) {
    // A null view model gives nine nulls, so updateRegistration drops each slot's old listener;
    // otherwise fields() supplies the view model's fields in slot order.
    androidx.databinding.ObservableField<?>[] fields = viewModel == null ? new androidx.databinding.ObservableField<?>[9] : fields(viewModel);
    this.mViewModel = viewModel;
    for (int i = 0; i < fields.length; i++) {
      // Slot i takes the field at position i, replacing whatever listener that slot held before.
      updateRegistration(i, fields[i]);
    }
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    requestRebind();
  }

  /**
   * The order fixes each field's slot number from 0 to 8 and must stay in step with the 9 passed
   * to the super constructor.
   */
  private static androidx.databinding.ObservableField<?>[] fields(cn.sylato.player.viewmodel.AiDetailViewModel viewModel) {
    return new androidx.databinding.ObservableField<?>[] {viewModel.url, viewModel.birdName, viewModel.nameVisibility,
        viewModel.familiarity, viewModel.familiarityVisibility, viewModel.detail, viewModel.detailVisibility,
        viewModel.bottomDescriptionText, viewModel.descriptionVisibility};
  }

  /**
   * A change on any of the nine fields, whatever its id, marks the binding dirty. Returning true
   * makes the base class schedule a rebind.
   */
  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    return true;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      // The flag is cleared before the reads, so a change that arrives while the views are being
      // written sets it again and is not lost.
      mDirtyFlags = 0;
    }
    cn.sylato.player.viewmodel.AiDetailViewModel viewModel = mViewModel;
    // With no view model nothing is written, and the views keep what they last showed.
    if (viewModel != null) {
      cn.sylato.mvvm.binding.viewadapter.image.ViewAdapter.setImageUri(aiDetailImg, viewModel.url.get(), 0);
      aiDetailName.setText(viewModel.birdName.get());
      // Each visibility field goes through visibility(), so a field that is still null leaves its
      // view visible.
      aiDetailName.setVisibility(visibility(viewModel.nameVisibility.get()));
      aiDetailSimilarity.setText(viewModel.familiarity.get());
      aiDetailSimilarity.setVisibility(visibility(viewModel.familiarityVisibility.get()));
      aiDetailText.setText(viewModel.detail.get());
      aiDetailText.setVisibility(visibility(viewModel.detailVisibility.get()));
      aiDetailDescription.setText(viewModel.bottomDescriptionText.get());
      aiDetailDescription.setVisibility(visibility(viewModel.descriptionVisibility.get()));
      // The command is read as a plain field, not from the registered observables, so replacing it
      // only takes effect on the next rebind.
      cn.sylato.mvvm.binding.viewadapter.view.ViewAdapter.onClickCommand(aiDetailDescription, viewModel.descriptionOnClickCommand, false);
    }
  }

  private static int visibility(Integer value) {
    // Unboxes any non-null value unchanged, e.g. View.GONE stays GONE; null becomes View.VISIBLE.
    return value == null ? View.VISIBLE : value;
  }
}
