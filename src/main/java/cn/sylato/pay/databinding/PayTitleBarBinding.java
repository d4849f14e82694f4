/*
 * Binds the pay pages' top bar: a RelativeLayout root with a back image, a title, a right-hand
 * text and a right-hand image. inflate passes the new view to bind. bind finds the four children,
 * refuses a layout missing any of them, and builds the binding.
 */
package cn.sylato.pay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.sylato.pay.R;

/**
 * Binding of pay_title_bar, the top bar of the pay pages: back, title, and a text or image on
 * the right.
 */
public final class PayTitleBarBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final ImageView back;

    @NonNull
    public final RelativeLayout content;

    @NonNull
    public final ImageView rightImage;

    @NonNull
    public final TextView rightTv;

    @NonNull
    public final TextView title;

    private PayTitleBarBinding(@NonNull RelativeLayout rootView, @NonNull ImageView back,
                               @NonNull ImageView rightImage, @NonNull TextView rightTv,
                               @NonNull TextView title) {
        this.rootView = rootView;
        this.back = back;
        // content is not looked up: it is the same RelativeLayout object as the root.
        this.content = rootView;
        this.rightImage = rightImage;
        this.rightTv = rightTv;
        this.title = title;
    }

    @NonNull
    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PayTitleBarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                             boolean attachToParent) {
        // Inflated unattached; the view is added to parent only when attachToParent is true, and
        // that path needs a non-null parent.
        View root = inflater.inflate(R.layout.pay_title_bar, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PayTitleBarBinding bind(@NonNull View rootView) {
        // findChildViewById searches the root's children and their subtrees, not the root itself.
        ImageView back = ViewBindings.findChildViewById(rootView, R.id.back);
        ImageView rightImage = ViewBindings.findChildViewById(rootView, R.id.right_image);
        TextView rightTv = ViewBindings.findChildViewById(rootView, R.id.right_tv);
        TextView title = ViewBindings.findChildViewById(rootView, R.id.title);
        // Any of the four ids missing ends bind here, so every field of a built binding holds a
        // view.
        if (back == null || rightImage == null || rightTv == null || title == null) {
            // The message names the root's id resource, so the root needs an id that maps to a
            // resource name.
            throw new NullPointerException("Missing required view in pay_title_bar: "
                    + rootView.getResources().getResourceName(rootView.getId()));
        }
        return new PayTitleBarBinding((RelativeLayout) rootView, back, rightImage, rightTv, title);
    }
}
