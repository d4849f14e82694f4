/*
 * Concrete binding for the device-setting screen: it resolves the layout's views into slots,
 * passes them to ActivityDeviceSettingBinding, and keeps the included title binding in step with
 * its own state. The static tables tell mapBindings which slot each view id fills and that slot 1
 * holds the included detail_title_view. The constructor then registers that nested binding, tags
 * the root and marks everything pending. Dirty state is one bit field guarded by
 * synchronized(this). invalidateAll and a change in the title binding set bits, hasPendingBindings
 * reads them, and executeBindings clears them and runs the title binding's own bindings.
 */
package com.eldania.uboxpro.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;

import cn.sylato.my.R;

public class ActivityDeviceSettingBindingImpl extends ActivityDeviceSettingBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // The 32 slots cover the whole layout: slot 0 is the root, slot 1 the include set just
        // below, and slots 2 to 31 the views with ids listed after it.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(32);
        // The view in slot 0 holds one include of detail_title_view, whose binding goes into slot
        // 1. Its layout resource comes from cn.sylato.my.R, while most ids below come from
        // cn.sylato.home.R.
        sIncludes.setIncludes(0, 
            new String[] {"detail_title_view"},
            new int[] {1},
            new int[] {R.layout.detail_title_view});
        sViewsWithIds = new android.util.SparseIntArray();
        // Each entry maps a view id to its slot in the bindings array. For example, alexa_date_tv
        // maps to 30, so the constructor reads alexaDateTv from bindings[30]. Any slot number
        // changed here must also change in the constructor's casts.
        sViewsWithIds.put(cn.sylato.home.R.id.deviceoffline_scrollview, 2);
        sViewsWithIds.put(cn.sylato.home.R.id.setting_uid_rl, 3);
        sViewsWithIds.put(cn.sylato.home.R.id.uid_tv, 4);
        sViewsWithIds.put(cn.sylato.home.R.id.setting_workmode_offline_rl, 5);
        sViewsWithIds.put(cn.sylato.home.R.id.setting_workmode_tv, 6);
        sViewsWithIds.put(cn.sylato.home.R.id.setting_workmode_switch_iv, 7);
        sViewsWithIds.put(cn.sylato.home.R.id.setting_workmode_offline_tv, 8);
        sViewsWithIds.put(cn.sylato.home.R.id.setting_4g_rl, 9);
        sViewsWithIds.put(cn.sylato.home.R.id.setting_iccid_rl, 10);
        sViewsWithIds.put(cn.sylato.home.R.id.tv_title_iccid, 11);
        sViewsWithIds.put(cn.sylato.home.R.id.tv_show_iccid, 12);
        sViewsWithIds.put(cn.sylato.home.R.id.setting_flow_rl, 13);
        sViewsWithIds.put(cn.sylato.home.R.id.flow_tv, 14);
        sViewsWithIds.put(cn.sylato.home.R.id.setting_cloud_rl, 15);
        sViewsWithIds.put(cn.sylato.home.R.id.cloud_tv, 16);
        sViewsWithIds.put(R.id.date_tv, 17);
        sViewsWithIds.put(cn.sylato.home.R.id.pay_tag, 18);
        sViewsWithIds.put(cn.sylato.home.R.id.setting_cloud_rl_divider, 19);
        sViewsWithIds.put(cn.sylato.home.R.id.rl_purchase_storage, 20);
        sViewsWithIds.put(cn.sylato.home.R.id.rl_purchase_storage_divider, 21);
        sViewsWithIds.put(cn.sylato.home.R.id.rl_gps_calibration, 22);
        sViewsWithIds.put(cn.sylato.home.R.id.rl_alexa, 23);
        sViewsWithIds.put(cn.sylato.home.R.id.setting_switch_sim_rl, 24);
        sViewsWithIds.put(cn.sylato.home.R.id.switch_sim_tv, 25);
        sViewsWithIds.put(cn.sylato.home.R.id.setting_share_rl, 26);
        sViewsWithIds.put(cn.sylato.home.R.id.share_tv, 27);
        sViewsWithIds.put(cn.sylato.home.R.id.setting_alexa_rl, 28);
        sViewsWithIds.put(cn.sylato.home.R.id.alexa_tv, 29);
        sViewsWithIds.put(cn.sylato.home.R.id.alexa_date_tv, 30);
        sViewsWithIds.put(cn.sylato.home.R.id.setting_delete_rl, 31);
    }

    public ActivityDeviceSettingBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the root once and returns the filled 32-element array, which the
        // private constructor unpacks.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 32, sIncludes, sViewsWithIds));
    }
    private ActivityDeviceSettingBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observed local fields: only the title binding, handled as local
        // field 0 in onFieldChange. The arguments follow the superclass parameter order, not slot
        // order.
        super(bindingComponent, root, 1
            , (android.widget.TextView) bindings[30]
            , (android.widget.TextView) bindings[29]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[17]
            , (DetailTitleViewBinding) bindings[1]
            , (android.widget.RelativeLayout) bindings[0]
            , (android.widget.ScrollView) bindings[2]
            , (android.widget.TextView) bindings[14]
            , (cn.sylato.view.PayTagView) bindings[18]
            , (android.widget.RelativeLayout) bindings[23]
            , (android.widget.RelativeLayout) bindings[22]
            , (android.widget.RelativeLayout) bindings[20]
            , (android.widget.ImageView) bindings[21]
            , (android.widget.LinearLayout) bindings[9]
            , (android.widget.RelativeLayout) bindings[28]
            , (android.widget.RelativeLayout) bindings[15]
            , (android.widget.ImageView) bindings[19]
            , (android.widget.TextView) bindings[31]
            , (android.widget.RelativeLayout) bindings[13]
            , (android.widget.RelativeLayout) bindings[10]
            , (android.widget.RelativeLayout) bindings[26]
            , (android.widget.RelativeLayout) bindings[24]
            , (android.widget.RelativeLayout) bindings[3]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.TextView) bindings[8]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[27]
            , (android.widget.TextView) bindings[25]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[4]
            );
        setContainedBinding(this.detailTitle);
        // Clears the root view's tag before setRootTag stores this binding on the root, so a later
        // bind on that view finds this instance.
        this.deviceSetRoot.setTag(null);
        setRootTag(root);
        // Marks everything pending so that a first binding pass gets scheduled.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces any earlier bits with 0x4, which keeps hasPendingBindings true until
                // executeBindings resets the field.
                mDirtyFlags = 0x4L;
        }
        // The included binding is invalidated as well; requestRebind then schedules a pass on this
        // binding.
        detailTitle.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the title binding also counts, even when this binding's own flags are
        // zero.
        if (detailTitle.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Forwarded so observers inside the title binding use the same lifecycle.
        detailTitle.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only variable id 18 is accepted; any other id returns false and changes nothing. The
        // cast throws if a non-null value is not an OfflineSettingViewModel.
        if (18 == variableId) {
            setViewModel((cn.sylato.home.viewmodel.OfflineSettingViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable cn.sylato.home.viewmodel.OfflineSettingViewModel ViewModel) {
        // Only stores the reference that getViewModel reads; no dirty bit is set and no rebind is
        // requested.
        this.mViewModel = ViewModel;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Local field 0 is the title binding counted by the 1 passed to the superclass;
                // any other id reports no change.
                return onChangeDetailTitle((DetailTitleViewBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeDetailTitle(DetailTitleViewBinding DetailTitle, int fieldId) {
        // Field id 0 stands for a change to the whole title binding. It sets bit 0x1 and returns
        // true, which lets ViewDataBinding schedule a rebind.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // The flags are cleared under the lock before the title binding runs, so a change that
            // arrives during that pass sets fresh bits.
            mDirtyFlags = 0;
        }
        executeBindingsOn(detailTitle);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
