/*
 * Binds the share-main layout by finding its ten bound objects once, handing them to the parent
 * constructor, and tracking pending work in a dirty-flag word. The only binding work forwards to
 * the included title binding, through invalidation, the pending check, the lifecycle owner and
 * executeBindings. A change reported by the title ORs a bit into the flags. executeBindings clears
 * them and then runs the title's bindings. The ShareMainViewModel is stored, but no binding step
 * reads it.
 */
package com.eldania.uboxpro.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

public class ActivityShareMainBindingImpl extends ActivityShareMainBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Ten slots, one more than the other share screens, because this layout has eight id'd
        // views. Slot 0, the root, includes detail_title_view at index 1, and that layout id comes
        // from another module's R class.
        sIncludes = new ViewDataBinding.IncludedLayouts(10);
        sIncludes.setIncludes(0, 
            new String[] {"detail_title_view"},
            new int[] {1},
            new int[] {cn.sylato.my.R.layout.detail_title_view});
        // Maps view ids to slots 2 through 9. device_name_tv, for example, is resolved from a
        // different module's R class and takes slot 2.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(cn.sylato.my.R.id.device_name_tv, 2);
        sViewsWithIds.put(cn.sylato.home.R.id.tv_shared_uid, 3);
        sViewsWithIds.put(cn.sylato.home.R.id.shared_name_tv, 4);
        sViewsWithIds.put(cn.sylato.home.R.id.shared_num_tv, 5);
        sViewsWithIds.put(cn.sylato.home.R.id.share_btn, 6);
        sViewsWithIds.put(cn.sylato.home.R.id.tv_share_by_qr, 7);
        sViewsWithIds.put(cn.sylato.home.R.id.iv_share_qr, 8);
        sViewsWithIds.put(cn.sylato.home.R.id.shared_lv, 9);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public ActivityShareMainBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the tree under root and returns a 10-element array indexed by the
        // slots declared above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private ActivityShareMainBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the local field count. The casts follow the parent constructor's parameter
        // order rather than slot order: slot 8 becomes ivShareQr, slot 9 sharedLv, and slot 3
        // tvSharedUid.
        super(bindingComponent, root, 1
            , (DetailTitleViewBinding) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.Button) bindings[6]
            , (android.widget.ListView) bindings[9]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[3]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clears the tag left on the root LinearLayout. setRootTag then tags root with this
        // binding.
        this.mboundView0.setTag(null);
        // Makes this binding the container of the title, so the title's rebind requests go through
        // this binding.
        setContainedBinding(this.detailTitle);
        setRootTag(root);
        // Queues a full rebind and replaces the all-ones initial flag value.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // An assignment rather than an OR, so the flags become exactly 0x4 whatever was
                // set before.
                mDirtyFlags = 0x4L;
        }
        // Invalidates the included title as well, so it rebinds in the same pass.
        detailTitle.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero flag value counts as pending work.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Returns true when only the title is dirty, even if this binding's own flags are 0.
        if (detailTitle.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only variableId 18 is accepted, and it is cast to ShareMainViewModel. Any other id
        // returns false and changes nothing. A non-null value of the wrong type fails the cast.
        if (18 == variableId) {
            setViewModel((cn.sylato.home.viewmodel.ShareMainViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable cn.sylato.home.viewmodel.ShareMainViewModel ViewModel) {
        // Only keeps the reference. No dirty bit is set and no rebind is requested.
        this.mViewModel = ViewModel;
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Hands the same owner to the title, so its lifecycle-aware observers follow this screen.
        detailTitle.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 is the only one handled. Other local fields return false and cause no
        // rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeDetailTitle((DetailTitleViewBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeDetailTitle(DetailTitleViewBinding DetailTitle, int fieldId) {
        // Only fieldId 0 from the title ORs bit 0x1 into the flags and returns true to request a
        // rebind. Any other fieldId returns false.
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
            // Zeroes the flags under the lock before running the title, so a change that arrives
            // during the pass leaves a bit for the next pass.
            mDirtyFlags = 0;
        }
        // Runs only the title's bindings. No view of this layout is written directly.
        executeBindingsOn(detailTitle);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
