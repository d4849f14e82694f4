/*
 * Binds the three child views of the pay_layout_goto layout, under a RelativeLayout root, to typed
 * fields. inflate builds the layout and hands it to bind, which looks up each view by id and
 * throws a NullPointerException naming the first missing one. Only then does bind construct the
 * binding.
 */
package cn.sylato.pay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.sylato.pay.R;

/**
 * ViewBinding for pay_layout_goto.xml.
 */
public final class PayLayoutGotoBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    /**
     * Found by bind inside rootView, so never null once the binding exists.
     */
    @NonNull
    public final LinearLayout llPayContent;

    @NonNull
    public final TextView tvActivate;

    @NonNull
    public final TextView tvTotal;

    private PayLayoutGotoBinding(@NonNull RelativeLayout rootView,
                                 @NonNull LinearLayout llPayContent,
                                 @NonNull TextView tvActivate,
                                 @NonNull TextView tvTotal) {
        this.rootView = rootView;
        this.llPayContent = llPayContent;
        this.tvActivate = tvActivate;
        this.tvTotal = tvTotal;
    }

    /**
     * Same object as getRoot, but typed as RelativeLayout.
     */
    @NonNull
    public RelativeLayout getRootLayout() {
        return rootView;
    }

    @NonNull
    @Override
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static PayLayoutGotoBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PayLayoutGotoBinding inflate(@NonNull LayoutInflater inflater,
                                               @Nullable ViewGroup parent,
                                               boolean attachToParent) {
        // Attach is forced to false and the view added by hand so the layout itself, not the
        // parent, is bound; a null parent with attachToParent true fails at addView.
        View view = inflater.inflate(R.layout.pay_layout_goto, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static PayLayoutGotoBinding bind(@NonNull View view) {
        // id is reused so missingId names the lookup that failed.
        int id = R.id.ll_pay_content;
        LinearLayout llPayContent = ViewBindings.findChildViewById(view, id);
        if (llPayContent == null) {
            throw missingId(view, id);
        }

        id = R.id.tv_activate;
        TextView tvActivate = ViewBindings.findChildViewById(view, id);
        if (tvActivate == null) {
            throw missingId(view, id);
        }

        id = R.id.tv_total;
        TextView tvTotal = ViewBindings.findChildViewById(view, id);
        if (tvTotal == null) {
            throw missingId(view, id);
        }

        // Throws ClassCastException if the layout's root is not a RelativeLayout.
        return new PayLayoutGotoBinding((RelativeLayout) view, llPayContent, tvActivate, tvTotal);
    }

    /**
     * Built, not thrown, so bind can throw it; the message carries the full resource name, such as
     * package:id/tv_total.
     */
    private static NullPointerException missingId(View view, int id) {
        String resourceName = view.getResources().getResourceName(id);
        return new NullPointerException("Missing required view with ID: " + resourceName);
    }
}
