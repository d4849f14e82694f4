package cn.sylato.pay.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * Binding of the plan rows' holder on the multi-device pay page (pay_activity_multi): the rows
 * themselves are added in code.
 */
public final class PayLayoutMultiItemBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    private PayLayoutMultiItemBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PayLayoutMultiItemBinding bind(@NonNull View rootView) {
        return new PayLayoutMultiItemBinding((LinearLayout) rootView);
    }
}
