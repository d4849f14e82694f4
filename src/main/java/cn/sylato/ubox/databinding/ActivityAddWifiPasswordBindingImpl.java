/*
 * Binds the Wi-Fi password layout. mapBindings fills five slots, the constructor hands them to the
 * abstract base in its parameter order, and changes in the two included titles are tracked as
 * dirty bits. Bit 1 is the guide title, bit 2 the detail title and 8 a full invalidation.
 * executeBindings clears the bits and rebinds only the included layouts; the stored view model is
 * not read there.
 */
package cn.sylato.ubox.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentContainerView;
import androidx.lifecycle.LifecycleOwner;

import cn.sylato.UBell.R;
import cn.sylato.device.BR;
import cn.sylato.device.ui.config.AddevWifiPasswordViewModel;

import com.eldania.uboxpro.databinding.AddevConfigGuideTitleViewBinding;
import com.eldania.uboxpro.databinding.DetailTitleViewBinding;

public class ActivityAddWifiPasswordBindingImpl extends ActivityAddWifiPasswordBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = new ViewDataBinding.IncludedLayouts(5);
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    /**
     * -1 has every bit set, so the binding is pending until the constructor's invalidateAll sets
     * the value to 8.
     */
    private long mDirtyFlags = -1;
    @NonNull
    private final LinearLayout mboundView0;

    static {
        sIncludes.setIncludes(0, new String[]{"detail_title_view", "addev_config_guide_title"}, new int[]{1, 2}, new int[]{R.layout.detail_title_view, cn.sylato.device.R.layout.addev_config_guide_title});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(cn.sylato.device.R.id.fl_fragment_container, 3);
        // The add button has an id but no expression, so it is found by id into slot 4.
        sViewsWithIds.put(cn.sylato.device.R.id.add_btn, 4);
    }

    public ActivityAddWifiPasswordBindingImpl(@Nullable DataBindingComponent dataBindingComponent, @NonNull View view) {
        this(dataBindingComponent, view, ViewDataBinding.mapBindings(dataBindingComponent, view, 5, sIncludes, sViewsWithIds));
    }

    private ActivityAddWifiPasswordBindingImpl(DataBindingComponent dataBindingComponent, View view, Object[] objArr) {
        // Slots are reordered to match the base constructor: button 4, detail 1, container 3,
        // guide 2. The value 2 is the count of observed fields, the two includes.
        super(dataBindingComponent, view, 2, (Button) objArr[4], (DetailTitleViewBinding) objArr[1], (FragmentContainerView) objArr[3], (AddevConfigGuideTitleViewBinding) objArr[2]);
        // Makes both includes child bindings, so their changes reach onFieldChange.
        setContainedBinding(this.detailTitle);
        setContainedBinding(this.guideTitle);
        this.mboundView0 = (LinearLayout) objArr[0];
        this.mboundView0.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    private boolean onChangeDetailTitle(DetailTitleViewBinding detailTitleViewBinding, int i) {
        if (i != BR._all) {
            return false;
        }
        synchronized (this) {
            // Bit 2 marks the detail title; only a whole-object change (BR._all) sets it.
            this.mDirtyFlags |= 2;
        }
        return true;
    }

    private boolean onChangeGuideTitle(AddevConfigGuideTitleViewBinding addevConfigGuideTitleViewBinding, int i) {
        if (i != BR._all) {
            return false;
        }
        synchronized (this) {
            // Bit 1 marks the guide title, under the same BR._all rule.
            this.mDirtyFlags |= 1;
        }
        return true;
    }

    public void executeBindings() {
        // Cleared before the children rebind, so changes made during their rebind leave fresh
        // bits.
        synchronized (this) {
            this.mDirtyFlags = 0;
        }
        executeBindingsOn(this.detailTitle);
        executeBindingsOn(this.guideTitle);
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
        }
        if (this.detailTitle.hasPendingBindings()) {
            return true;
        }
        if (this.guideTitle.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    public void invalidateAll() {
        synchronized (this) {
            // Value 8 lies above bits 1 and 2, signalling a full rebind without marking either
            // include.
            this.mDirtyFlags = 8;
        }
        this.detailTitle.invalidateAll();
        this.guideTitle.invalidateAll();
        requestRebind();
    }

    public boolean onFieldChange(int i, Object obj, int i2) {
        // Field 0 is the guide title and field 1 the detail title; any other id reports no change.
        if (i != 0) {
            if (i != 1) {
                return false;
            }
            return onChangeDetailTitle((DetailTitleViewBinding) obj, i2);
        }
        return onChangeGuideTitle((AddevConfigGuideTitleViewBinding) obj, i2);
    }

    public void setAddWifiPasswordVM(@Nullable AddevWifiPasswordViewModel addevWifiPasswordViewModel) {
        // Only stores the model; no dirty bit is set, so this call alone does not trigger a
        // rebind.
        this.mAddWifiPasswordVM = addevWifiPasswordViewModel;
    }

    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        this.detailTitle.setLifecycleOwner(lifecycleOwner);
        this.guideTitle.setLifecycleOwner(lifecycleOwner);
    }

    public boolean setVariable(int i, @Nullable Object obj) {
        // Only the AddWifiPasswordVM id is accepted; other ids return false so the caller can try
        // elsewhere.
        if (BR.AddWifiPasswordVM != i) {
            return false;
        }
        setAddWifiPasswordVM((AddevWifiPasswordViewModel) obj);
        return true;
    }
}
