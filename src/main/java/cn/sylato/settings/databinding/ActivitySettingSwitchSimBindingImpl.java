/*
 * Connects the SIM-switch screen to a DeviceSettingSimCardViewModel in both directions. Three
 * observable fields flow from the model into the first-SIM checkbox and the next button, using the
 * usual single dirty bit and scheduled executeBindings pass. Four text watchers attached in the
 * constructor copy each edit from the APN fields into the model, and three of them also run a
 * model command. The edit fields are never written by a pass, so their text flows only from the
 * views to the model.
 */
package cn.sylato.settings.databinding;

import android.util.SparseIntArray;
import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binds the views of activity_setting_switch_sim by id and shows the view model's fields in them.
 */
public class ActivitySettingSwitchSimBindingImpl extends ActivitySettingSwitchSimBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    // Thirteen view slots: the root at 0, the title at 1, and the eleven id views at 2 to 12.
    sIncludes = new ViewDataBinding.IncludedLayouts(13);
    sIncludes.setIncludes(0, new String[] {"detail_title"}, new int[] {1}, new int[] {cn.sylato.settings.R.layout.detail_title});
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(cn.sylato.settings.R.id.set_apn_name_et, 2);
    sViewsWithIds.put(cn.sylato.settings.R.id.iv_input_apn_name_del, 3);
    sViewsWithIds.put(cn.sylato.settings.R.id.auth_ll, 4);
    sViewsWithIds.put(cn.sylato.settings.R.id.set_apn_auth_et, 5);
    sViewsWithIds.put(cn.sylato.settings.R.id.set_apn_username_et, 6);
    sViewsWithIds.put(cn.sylato.settings.R.id.iv_input_username_del, 7);
    sViewsWithIds.put(cn.sylato.settings.R.id.set_apn_password_et, 8);
    sViewsWithIds.put(cn.sylato.settings.R.id.iv_input_password_del, 9);
    sViewsWithIds.put(cn.sylato.settings.R.id.sim_first_cb, 10);
    sViewsWithIds.put(cn.sylato.settings.R.id.next_btn, 11);
    sViewsWithIds.put(cn.sylato.settings.R.id.count_down_view, 12);
  }

  /**
   * Nonzero while a pass is due; each pass clears it to 0.
   */
  private long mDirtyFlags = -1L;

  public ActivitySettingSwitchSimBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
  }

  private ActivitySettingSwitchSimBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Three observable slots, matching ids 0 to 2 in setViewModel. The casts follow the base
    // constructor's order, so bindings[4] is the auth row.
    super(bindingComponent, root, 3
        , (android.widget.LinearLayout) bindings[4]
        , (cn.sylato.widget.CountDownView) bindings[12]
        , (com.eldania.uboxpro.databinding.DetailTitleBinding) bindings[1]
        , (android.widget.ImageView) bindings[3]
        , (android.widget.ImageView) bindings[9]
        , (android.widget.ImageView) bindings[7]
        , (android.widget.Button) bindings[11]
        , (android.widget.EditText) bindings[5]
        , (android.widget.EditText) bindings[2]
        , (android.widget.EditText) bindings[8]
        , (android.widget.EditText) bindings[6]
        , (android.widget.CheckBox) bindings[10]
        );
    setContainedBinding(this.detailTitle);
    ((View) bindings[0]).setTag(null);
    setRootTag(root);
    // The watcher reads mViewModel at the moment of each edit, so it follows whichever model is
    // current. Text typed before any model is set is dropped.
    setApnNameEt.addTextChangedListener(new android.text.TextWatcher() {
      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
      @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
      @Override public void afterTextChanged(android.text.Editable s) {
        if (mViewModel != null) {
          // The value is stored first, then the same text goes to onApnChangeCommand, so the
          // command can read the updated field.
          mViewModel.apnNameEtContent.setValue(s.toString());
          mViewModel.onApnChangeCommand.execute(s.toString());
        }
      }
    });
    setApnUsernameEt.addTextChangedListener(new android.text.TextWatcher() {
      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
      @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
      @Override public void afterTextChanged(android.text.Editable s) {
        if (mViewModel != null) {
          // The username field stores the text in apnUserNameEtContent, then passes it to
          // onUserChangeCommand.
          mViewModel.apnUserNameEtContent.setValue(s.toString());
          mViewModel.onUserChangeCommand.execute(s.toString());
        }
      }
    });
    setApnPasswordEt.addTextChangedListener(new android.text.TextWatcher() {
      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
      @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
      @Override public void afterTextChanged(android.text.Editable s) {
        if (mViewModel != null) {
          // The password field stores the text in apnPasswordEtContent, then passes it to
          // onPwdChangeCommand.
          mViewModel.apnPasswordEtContent.setValue(s.toString());
          mViewModel.onPwdChangeCommand.execute(s.toString());
        }
      }
    });
    setApnAuthEt.addTextChangedListener(new android.text.TextWatcher() {
      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
      @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
      @Override public void afterTextChanged(android.text.Editable s) {
        if (mViewModel != null) {
          // Only stores the authentication text; no command runs for this field.
          mViewModel.apnAuthEtContent.setValue(s.toString());
        }
      }
    });
    // Called after the watchers are attached, so the first pass starts with the full wiring in
    // place.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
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
    // The title binding's pending work also counts.
    return detailTitle.hasPendingBindings();
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // The model is accepted only under the ApnInfoVM variable id; any other id returns false.
    if (cn.sylato.settings.BR.ApnInfoVM == variableId) {
      setViewModel((cn.sylato.device.DeviceSettingSimCardViewModel) variable);
      return true;
    }
    return false;
  }

  @Override
  public void setViewModel(@Nullable cn.sylato.device.DeviceSettingSimCardViewModel viewModel) {
    this.mViewModel = viewModel;
    // A null model passes null for each slot, which removes the listeners left by the previous
    // model.
    updateRegistration(0, viewModel == null ? null : viewModel.firstSimCardVisibility);
    updateRegistration(1, viewModel == null ? null : viewModel.simFirst);
    updateRegistration(2, viewModel == null ? null : viewModel.nextBtnClickable);
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    requestRebind();
  }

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
      // Cleared before the model is read, so a change arriving mid-pass schedules another pass.
      mDirtyFlags = 0;
    }
    cn.sylato.device.DeviceSettingSimCardViewModel viewModel = mViewModel;
    if (viewModel != null) {
      simFirstCb.setVisibility(visibility(viewModel.firstSimCardVisibility.get()));
      // The checkbox is set from simFirst on every pass, replacing any state the user left on it.
      simFirstCb.setChecked(viewModel.simFirst.get());
      nextBtn.setClickable(viewModel.nextBtnClickable.get());
    }
    // Runs the title binding's pending work in the same pass.
    executeBindingsOn(detailTitle);
  }

  /**
   * Treats null as View.VISIBLE and passes any other value through.
   */
  private static int visibility(Integer value) {
    return value == null ? View.VISIBLE : value;
  }

  /**
   * For example, null and 0 give false, while 3 gives true.
   */
  private static boolean isOn(Integer value) {
    return value != null && value != 0;
  }
}
