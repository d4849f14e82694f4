/*
 * Maps the activity_share_qr_config tree, an included title plus eighteen share option, limit,
 * minute, button and text views, and passes them to the superclass in slot order. It keeps a view
 * model reference but never reads it, so executing bindings only forwards to the title binding.
 * Local slot 0 belongs to the title: a change there with field id 0 sets dirty bit 0x1.
 * invalidateAll sets 0x4 and invalidates the title as well, and a lifecycle owner given here is
 * passed down to the title too.
 */
package com.eldania.uboxpro.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import cn.sylato.home.viewmodel.ShareQrCodeViewModel;
import cn.sylato.home.widget.ShareInfoButton;
import cn.sylato.my.R;

/**
 * Concrete binding of activity_share_qr_config. When bindings execute, it only runs the included
 * title binding and sets no view values of its own.
 */
public class ActivityShareQrConfigBindingImpl extends ActivityShareQrConfigBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Slot 0 is the root and the title include goes into slot 1; the views with ids follow.
        sIncludes = new ViewDataBinding.IncludedLayouts(20);
        // The layout name, target slot and layout resource are parallel arrays with one entry per
        // include.
        sIncludes.setIncludes(0,
            new String[] {"detail_title_view"},
            new int[] {1},
            new int[] {R.layout.detail_title_view});
        // Ids from the home module's R class map to slots 2 through 19, which the private
        // constructor casts in this same order.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(cn.sylato.home.R.id.share_config1, 2);
        sViewsWithIds.put(cn.sylato.home.R.id.share_config2, 3);
        sViewsWithIds.put(cn.sylato.home.R.id.share_config3, 4);
        sViewsWithIds.put(cn.sylato.home.R.id.share_config4, 5);
        sViewsWithIds.put(cn.sylato.home.R.id.share_limite1, 6);
        sViewsWithIds.put(cn.sylato.home.R.id.share_limite2, 7);
        sViewsWithIds.put(cn.sylato.home.R.id.share_limite3, 8);
        sViewsWithIds.put(cn.sylato.home.R.id.share_limite4, 9);
        sViewsWithIds.put(cn.sylato.home.R.id.share_limite5, 10);
        sViewsWithIds.put(cn.sylato.home.R.id.share_minute1, 11);
        sViewsWithIds.put(cn.sylato.home.R.id.share_minute2, 12);
        sViewsWithIds.put(cn.sylato.home.R.id.share_minute3, 13);
        sViewsWithIds.put(cn.sylato.home.R.id.share_next_btn, 14);
        sViewsWithIds.put(cn.sylato.home.R.id.share_permission_ll, 15);
        sViewsWithIds.put(cn.sylato.home.R.id.share_user_tip, 16);
        sViewsWithIds.put(cn.sylato.home.R.id.tv_permission_into, 17);
        sViewsWithIds.put(cn.sylato.home.R.id.tv_scan_limits, 18);
        sViewsWithIds.put(cn.sylato.home.R.id.tv_service_type_name, 19);
    }
    /**
     * The root LinearLayout, kept so its tag can be cleared once mapping is done.
     */
    @NonNull
    private final LinearLayout mboundView0;

    public ActivityShareQrConfigBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 20, sIncludes, sViewsWithIds));
    }
    private ActivityShareQrConfigBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 1 observable slot, the one onFieldChange handles as slot 0.
        super(bindingComponent, root, 1
            , (DetailTitleViewBinding) bindings[1]
            , (ShareInfoButton) bindings[2]
            , (ShareInfoButton) bindings[3]
            , (ShareInfoButton) bindings[4]
            , (ShareInfoButton) bindings[5]
            , (ShareInfoButton) bindings[6]
            , (ShareInfoButton) bindings[7]
            , (ShareInfoButton) bindings[8]
            , (ShareInfoButton) bindings[9]
            , (ShareInfoButton) bindings[10]
            , (ShareInfoButton) bindings[11]
            , (ShareInfoButton) bindings[12]
            , (ShareInfoButton) bindings[13]
            , (Button) bindings[14]
            , (LinearLayout) bindings[15]
            , (TextView) bindings[16]
            , (TextView) bindings[17]
            , (TextView) bindings[18]
            , (TextView) bindings[19]
            );
        setContainedBinding(this.detailTitle);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x4 stands for a full rebind, and the title is invalidated too so both are
                // rebound together.
                mDirtyFlags = 0x4L;
        }
        this.detailTitle.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (this.detailTitle.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only variable id 18 is recognised; any other id leaves the binding unchanged and returns
        // false.
        if (18 == variableId) {
            setViewModel((ShareQrCodeViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable ShareQrCodeViewModel ViewModel) {
        // The view model is only stored: executeBindings reads nothing from it, so no rebind is
        // requested.
        this.mViewModel = ViewModel;
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Passing the owner down lets the title's lifecycle-aware bindings follow the same owner
        // as this binding.
        detailTitle.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Changes reported for any slot other than the title's slot 0 are ignored.
        switch (localFieldId) {
            case 0 :
                return onChangeDetailTitle((DetailTitleViewBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeDetailTitle(DetailTitleViewBinding DetailTitle, int fieldId) {
        // Only field id 0 of the title sets bit 0x1 and returns true; other field ids are reported
        // as unhandled.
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
            mDirtyFlags = 0;
        }
        // None of this binding's own views takes a value; only the title's pending bindings run.
        executeBindingsOn(detailTitle);
    }
    /**
     * Declared last, but like any instance field it is initialised as soon as the superclass
     * constructor returns, so it holds all ones until the constructor's invalidateAll sets it to
     * 0x4.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
