/*
 * Binds the share-config layout by finding its nine bound objects once, passing them to the parent
 * constructor, and tracking pending work in a dirty-flag word. Its only binding work is forwarding
 * to the included title binding: invalidation, the pending check, the lifecycle owner and
 * executeBindings all reach it. A change reported by the title ORs a bit into the flags.
 * executeBindings clears the flags and then runs the title's bindings. The view model is stored,
 * but no binding step reads it.
 */
package com.eldania.uboxpro.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

public class ActivityShareConfigBindingImpl extends ActivityShareConfigBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // The nine slots match the array size later passed to mapBindings. Slot 0, the root, holds
        // one include: detail_title_view, placed at index 1. Its layout id comes from another
        // module's R class.
        sIncludes = new ViewDataBinding.IncludedLayouts(9);
        sIncludes.setIncludes(0, 
            new String[] {"detail_title_view"},
            new int[] {1},
            new int[] {cn.sylato.my.R.layout.detail_title_view});
        // Maps view ids to array slots 2 through 8, so mapBindings puts the view with each id into
        // that slot. For example, share_account_et lands in slot 4.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(cn.sylato.home.R.id.share_input_ll, 2);
        sViewsWithIds.put(cn.sylato.home.R.id.rl_share_input_layout, 3);
        sViewsWithIds.put(cn.sylato.home.R.id.share_account_et, 4);
        sViewsWithIds.put(cn.sylato.my.R.id.im_clean_input, 5);
        sViewsWithIds.put(cn.sylato.my.R.id.bottom_gray_bg, 6);
        sViewsWithIds.put(cn.sylato.home.R.id.friend_lv, 7);
        sViewsWithIds.put(cn.sylato.home.R.id.share_next_btn, 8);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public ActivityShareConfigBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the tree under root and returns a 9-element array indexed by the slots
        // declared in the static block.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private ActivityShareConfigBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the local field count. The casts must follow the parent constructor's parameter
        // order, which is not slot order: slot 6 becomes bottomGrayBg, slot 1 detailTitle, and
        // slot 8 shareNextBtn.
        super(bindingComponent, root, 1
            , (android.widget.ImageView) bindings[6]
            , (DetailTitleViewBinding) bindings[1]
            , (android.widget.ListView) bindings[7]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.RelativeLayout) bindings[3]
            , (android.widget.EditText) bindings[4]
            , (android.widget.RelativeLayout) bindings[2]
            , (android.widget.Button) bindings[8]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clears the tag left on the root LinearLayout. setRootTag below then tags root with this
        // binding.
        this.mboundView0.setTag(null);
        // Makes this binding the container of the title binding, so the title's rebind requests go
        // through this binding.
        setContainedBinding(this.detailTitle);
        setRootTag(root);
        // Starts with a full rebind pending and replaces the all-ones value from the field
        // initializer.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, so any earlier bits, including 0x1 from a title change,
                // collapse into the single bit 0x4.
                mDirtyFlags = 0x4L;
        }
        // Invalidates the included title as well, so its views rebind in the same pass.
        detailTitle.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero flag value counts as pending, whichever bits are set.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Reports pending work when only the included title is dirty, even if this binding's own
        // flags are 0.
        if (detailTitle.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // variableId 18 is the only id accepted. Any other id returns false and changes nothing. A
        // non-null value of the wrong type fails the cast.
        if (18 == variableId) {
            setViewModel((cn.sylato.home.viewmodel.ShareConfigViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable cn.sylato.home.viewmodel.ShareConfigViewModel ViewModel) {
        // Only stores the reference. It sets no dirty bit and requests no rebind.
        this.mViewModel = ViewModel;
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Passes the same owner to the included title, so its lifecycle-aware observers follow
        // this screen.
        detailTitle.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 is the only one handled. Any other local field returns false, so no rebind
        // follows.
        switch (localFieldId) {
            case 0 :
                return onChangeDetailTitle((DetailTitleViewBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeDetailTitle(DetailTitleViewBinding DetailTitle, int fieldId) {
        // Only fieldId 0 from the title sets bit 0x1. The true result tells the caller that a
        // rebind is needed, and any other fieldId is ignored.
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
            // Resets the flags under the lock before delegating. A change that arrives while the
            // title is binding then sets a fresh bit and is handled in the next pass.
            mDirtyFlags = 0;
        }
        // Runs the title's pending bindings. No view of this layout is updated directly.
        executeBindingsOn(detailTitle);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
