/*
 * Holds one final field per view a permission page needs, filled once by the subclass's
 * constructor from the mapped layout. It declares no variable and no getter. Inflation goes
 * through ViewDataBinding.inflateInternal with the default component, and bind names the layout id
 * explicitly. Its layout and ids come from a different R class than the Addev bindings.
 */
package com.eldania.uboxpro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

/**
 * Views of activity_authority: the title bar and one row per system permission (a row to tap and the text that says whether it is allowed).
 */
public abstract class AuthorityBinding extends ViewDataBinding {
    /**
     * Included title binding. The subclass takes it from slot 1 and registers it as a child
     * binding.
     */
    @NonNull
    public final com.eldania.uboxpro.databinding.DetailTitleViewBinding titleBar;
    @NonNull
    public final android.widget.LinearLayout llLoc;
    @NonNull
    public final android.widget.TextView tvLoc;
    @NonNull
    public final android.widget.LinearLayout llMic;
    @NonNull
    public final android.widget.TextView tvMic;
    @NonNull
    public final android.widget.LinearLayout llNotification;
    @NonNull
    public final android.widget.TextView tvNotification;
    @NonNull
    public final android.widget.LinearLayout llShoot;
    @NonNull
    public final android.widget.TextView tvShoot;
    @NonNull
    public final android.widget.LinearLayout llStorage;
    @NonNull
    public final android.widget.TextView tvStorage;
    @NonNull
    public final android.widget.LinearLayout llBle;
    @NonNull
    public final android.widget.TextView tvBle;

    /**
     * Arguments alternate a row and its text for each permission, matching slots 2 to 13 in the
     * subclass. Swapping two rows, for example llMic and llShoot, would compile but bind the wrong
     * rows.
     */
    protected AuthorityBinding(Object _bindingComponent, View _root, int _localFieldCount, com.eldania.uboxpro.databinding.DetailTitleViewBinding titleBar, android.widget.LinearLayout llLoc, android.widget.TextView tvLoc, android.widget.LinearLayout llMic, android.widget.TextView tvMic, android.widget.LinearLayout llNotification, android.widget.TextView tvNotification, android.widget.LinearLayout llShoot, android.widget.TextView tvShoot, android.widget.LinearLayout llStorage, android.widget.TextView tvStorage, android.widget.LinearLayout llBle, android.widget.TextView tvBle) {
        super(_bindingComponent, _root, _localFieldCount);
        this.titleBar = titleBar;
        this.llLoc = llLoc;
        this.tvLoc = tvLoc;
        this.llMic = llMic;
        this.tvMic = tvMic;
        this.llNotification = llNotification;
        this.tvNotification = tvNotification;
        this.llShoot = llShoot;
        this.tvShoot = tvShoot;
        this.llStorage = llStorage;
        this.tvStorage = tvStorage;
        this.llBle = llBle;
        this.tvBle = tvBle;
    }

    @NonNull
    public static AuthorityBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the default component, so any component installed through
        // DataBindingUtil.setDefaultComponent applies here too.
        return ViewDataBinding.<AuthorityBinding>inflateInternal(inflater, cn.sylato.my.R.layout.activity_authority, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static AuthorityBinding inflate(@NonNull LayoutInflater inflater) {
        return ViewDataBinding.<AuthorityBinding>inflateInternal(inflater, cn.sylato.my.R.layout.activity_authority, null, false, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static AuthorityBinding bind(@NonNull View view) {
        // Passes the layout id explicitly, so the activity_authority binding is produced from the
        // given view. The result is cast to this type.
        return (AuthorityBinding) bind(DataBindingUtil.getDefaultComponent(), view, cn.sylato.my.R.layout.activity_authority);
    }
}
