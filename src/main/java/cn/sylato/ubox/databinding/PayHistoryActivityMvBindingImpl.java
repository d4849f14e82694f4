/*
 * Binds the pay-history screen, whose only bound part is an included title layout; the list, empty
 * view and empty icon are exposed by id without expressions. invalidateAll, hasPendingBindings,
 * setLifecycleOwner and executeBindings each pass through to the included DetailTitleBinding, and
 * a whole-object change in it marks bit 0x1 through onFieldChange. The view model is stored but
 * read by nothing here.
 */
package cn.sylato.ubox.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import cn.sylato.UBell.R;
import cn.sylato.pay.BR;

import com.eldania.uboxpro.databinding.DetailTitleBinding;

public class PayHistoryActivityMvBindingImpl extends PayHistoryActivityMvBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Five binding slots: the root (slot 0) includes the detail_title layout, whose binding
        // goes into slot 1, while slots 2 to 4 hold the id-mapped views below.
        sIncludes = new ViewDataBinding.IncludedLayouts(5);
        sIncludes.setIncludes(0, 
            new String[] {"detail_title"},
            new int[] {1},
            new int[] {R.layout.detail_title});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(cn.sylato.pay.R.id.history_lv, 2);
        sViewsWithIds.put(cn.sylato.pay.R.id.history_empty_view, 3);
        sViewsWithIds.put(cn.sylato.pay.R.id.history_empty_icon, 4);
    }
    @NonNull
    private final android.widget.LinearLayout rootLayout;
    private long mDirtyFlags = -1;

    public PayHistoryActivityMvBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private PayHistoryActivityMvBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 1 is the number of observable local fields, namely the included title binding, which
        // onFieldChange handles as localFieldId 0.
        super(bindingComponent, root, 1
            , (DetailTitleBinding) bindings[1]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.ListView) bindings[2]
            );
        // Links deTi to this binding as its container, so its rebind requests are routed here and
        // served by executeBindingsOn below.
        this.setContainedBinding(this.deTi);
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x4 only marks the binding as pending; executeBindings never tests bits, it
                // clears them and rebinds deTi.
                mDirtyFlags = 0x4L;
        }
        deTi.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the included title also counts, so callers waiting on this binding also
        // wait for deTi.
        if (deTi.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.viewModel == variableId) {
            setViewModel((cn.sylato.pay.viewmodel.PayHistoryViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable cn.sylato.pay.viewmodel.PayHistoryViewModel ViewModel) {
        // Stored only: no dirty bit is set, no rebind is requested, and executeBindings does not
        // read it.
        this.mViewModel = ViewModel;
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Forwarded so the included title follows the same lifecycle owner as this binding.
        deTi.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeDeTi((DetailTitleBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeDeTi(DetailTitleBinding DeTi, int fieldId) {
        // Only a whole-object notification from deTi sets bit 0x1; any other property id returns
        // false.
        if (fieldId == BR._all) {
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
            // Flags are cleared without being read, because the only work is executing the
            // included binding's own pending bindings.
            mDirtyFlags = 0;
        }
        executeBindingsOn(deTi);
    }
}
