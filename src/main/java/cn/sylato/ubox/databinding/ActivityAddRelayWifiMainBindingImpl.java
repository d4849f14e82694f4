/*
 * Binds a layout made of a root LinearLayout, two included title bars (detail and guide) and a
 * fragment container. It tracks which includes changed in bit flags: 0x1 guide, 0x2 detail, 0x8
 * full invalidation. executeBindings only clears the flags and passes the rebind on to the two
 * included bindings. setViewModel just stores the model, and executeBindings does not read it.
 */
package cn.sylato.ubox.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.sylato.device.BR;

import com.eldania.uboxpro.databinding.DetailTitleViewBinding;

public class ActivityAddRelayWifiMainBindingImpl extends ActivityAddRelayWifiMainBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Four slots: 0 the root, 1 and 2 the included titles, 3 the container.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(4);
        // Both includes sit under the root (index 0) and fill slots 1 and 2 of the bindings array.
        sIncludes.setIncludes(0, 
            new String[] {"detail_title_view", "addev_config_guide_title"},
            new int[] {1, 2},
            new int[] {cn.sylato.UBell.R.layout.detail_title_view,
                        cn.sylato.device.R.layout.addev_config_guide_title});
        sViewsWithIds = new android.util.SparseIntArray();
        // The fragment container has an id but no expression, so it is found by id and placed in
        // slot 3.
        sViewsWithIds.put(cn.sylato.device.R.id.fl_fragment_container, 3);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public ActivityAddRelayWifiMainBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the view tree once and fills the 4-element array that the private
        // constructor takes apart.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ActivityAddRelayWifiMainBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 2 is the number of local fields to observe: the two included bindings, as fields 0 and
        // 1.
        super(bindingComponent, root, 2
            , (DetailTitleViewBinding) bindings[1]
            , (androidx.fragment.app.FragmentContainerView) bindings[3]
            , (com.eldania.uboxpro.databinding.AddevConfigGuideTitleViewBinding) bindings[2]
            );
        // Registering the includes as children lets their changes reach onFieldChange and lets
        // them rebind along with this binding.
        setContainedBinding(this.detailTitle);
        setContainedBinding(this.guideTitle);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Replaces the all-ones startup flags with 0x8 and schedules the first rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x8 sits above the two per-include bits, so it marks a full rebind without
                // claiming either include changed.
                mDirtyFlags = 0x8L;
        }
        detailTitle.invalidateAll();
        guideTitle.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // The own flags are read under the lock; the children are asked afterwards, outside
            // it.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (detailTitle.hasPendingBindings()) {
            return true;
        }
        if (guideTitle.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Returns false for any id other than viewModel, so the caller knows the variable does not
        // belong to this layout.
        if (BR.viewModel == variableId) {
            setViewModel((cn.sylato.device.ui.relay.AddevRelayWifiSetupViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable cn.sylato.device.ui.relay.AddevRelayWifiSetupViewModel ViewModel) {
        this.mViewModel = ViewModel;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        detailTitle.setLifecycleOwner(lifecycleOwner);
        guideTitle.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Field ids follow the flag mapping below: 0 is guideTitle and 1 is detailTitle. Unknown
        // ids report no change.
        switch (localFieldId) {
            case 0 :
                return onChangeGuideTitle((com.eldania.uboxpro.databinding.AddevConfigGuideTitleViewBinding) object, fieldId);
            case 1 :
                return onChangeDetailTitle((DetailTitleViewBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeGuideTitle(com.eldania.uboxpro.databinding.AddevConfigGuideTitleViewBinding GuideTitle, int fieldId) {
        // Only a whole-object change (BR._all) marks the include dirty; changes to single
        // properties are ignored.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDetailTitle(DetailTitleViewBinding DetailTitle, int fieldId) {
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
        synchronized(this) {
            // The flags are reset under the lock before the children run, so a change during their
            // rebind sets fresh bits.
            mDirtyFlags = 0;
        }
        executeBindingsOn(detailTitle);
        executeBindingsOn(guideTitle);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): guideTitle
        flag 1 (0x2L): detailTitle
    flag mapping end*/
}
