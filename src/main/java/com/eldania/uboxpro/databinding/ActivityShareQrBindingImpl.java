/*
 * Provides the concrete binding for the share-QR layout. It maps the view tree into 14 slots,
 * casts each slot to the type the parent constructor expects and keeps the included title as its
 * single observed child. mDirtyFlags, read and written only inside synchronized(this) blocks,
 * records pending work. invalidateAll sets it to 0x4, a title change ORs in 0x1, and
 * executeBindings clears it before running the title binding. The view model passed to
 * setViewModel is stored for getViewModel.
 */
package com.eldania.uboxpro.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import cn.sylato.home.viewmodel.ShareQrCodeViewModel;
import cn.sylato.my.R;

public class ActivityShareQrBindingImpl extends ActivityShareQrBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Slot count 14 must equal the count passed to mapBindings. The one include,
        // detail_title_view, sits inside the root (slot 0) and its binding lands in slot 1.
        sIncludes = new ViewDataBinding.IncludedLayouts(14);
        sIncludes.setIncludes(0, 
            new String[] {"detail_title_view"},
            new int[] {1},
            new int[] {R.layout.detail_title_view});
        sViewsWithIds = new SparseIntArray();
        // Every view other than the root and the include is reached by resource id, filling slots
        // 2 to 13, so the constructor clears no tag except the root's.
        sViewsWithIds.put(cn.sylato.home.R.id.tv_tip_expire, 2);
        sViewsWithIds.put(cn.sylato.home.R.id.qr_code_fl, 3);
        sViewsWithIds.put(cn.sylato.home.R.id.fq_code_iv, 4);
        sViewsWithIds.put(cn.sylato.home.R.id.tv_valid_for_qr, 5);
        sViewsWithIds.put(cn.sylato.home.R.id.tv_scan_times, 6);
        sViewsWithIds.put(cn.sylato.home.R.id.tv_permission_tip_rl, 7);
        sViewsWithIds.put(cn.sylato.home.R.id.tv_permission, 8);
        sViewsWithIds.put(cn.sylato.home.R.id.qr_tip_ll, 9);
        sViewsWithIds.put(R.id.spacer, 10);
        sViewsWithIds.put(cn.sylato.home.R.id.qr_tip_content, 11);
        sViewsWithIds.put(cn.sylato.home.R.id.bottomSpacer, 12);
        sViewsWithIds.put(cn.sylato.home.R.id.btnNext, 13);
    }
    @NonNull
    private final LinearLayout mboundView0;

    public ActivityShareQrBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the root and returns the 14-element array that the private constructor
        // unpacks by index.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }
    private ActivityShareQrBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Casts follow the parent's parameter order rather than slot order: slot 12 is the bottom
        // Space, slot 13 the button and slot 1 the title binding. Changing a slot here without
        // changing the static table breaks the cast at runtime.
        super(bindingComponent, root, 1
            , (Space) bindings[12]
            , (Button) bindings[13]
            , (DetailTitleViewBinding) bindings[1]
            , (ImageView) bindings[4]
            , (RelativeLayout) bindings[3]
            , (TextView) bindings[11]
            , (LinearLayout) bindings[9]
            , (Space) bindings[10]
            , (TextView) bindings[8]
            , (RelativeLayout) bindings[7]
            , (TextView) bindings[6]
            , (TextView) bindings[2]
            , (TextView) bindings[5]
            );
        // Registering the title lets its property changes come back through onFieldChange with
        // local id 0.
        setContainedBinding(this.detailTitle);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Runs last, after every field is set, because it touches detailTitle and requests a
        // rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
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
        // A pending rebind in the title alone is enough to report pending work, even when this
        // binding's own flags are 0.
        if (this.detailTitle.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Id 18 maps to the view model; every other id returns false without changing anything.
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
        this.mViewModel = ViewModel;
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The super call records the owner here, and the forward gives the same owner to the
        // title.
        detailTitle.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeDetailTitle((DetailTitleViewBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeDetailTitle(DetailTitleViewBinding DetailTitle, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    // Only fieldId 0 marks this binding dirty; other field ids from the title
                    // return false and set nothing.
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // Resetting to 0 before executeBindingsOn means that hasPendingBindings then depends
            // only on the title.
            mDirtyFlags = 0;
        }
        executeBindingsOn(detailTitle);
    }
    /**
     * This all-ones start value is replaced by 0x4 when the constructor calls invalidateAll.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
