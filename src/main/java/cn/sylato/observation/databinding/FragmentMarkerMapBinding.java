/*
 * Binding for fragment_marker_map, a layout with no views referenced by id, so it carries no view
 * fields. It only offers inflate and bind for that layout, and a constructor that passes its
 * arguments to the base class.
 */
package cn.sylato.observation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

/**
 * Views of fragment_marker_map: the frame of the Google map fragment of the observation tab.
 */
public abstract class FragmentMarkerMapBinding extends ViewDataBinding {

    protected FragmentMarkerMapBinding(Object _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }

    @NonNull
    public static FragmentMarkerMapBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // With no fields, the returned binding reaches the tree only through getRoot.
        return ViewDataBinding.<FragmentMarkerMapBinding>inflateInternal(inflater, cn.sylato.observation.R.layout.fragment_marker_map, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentMarkerMapBinding bind(@NonNull View view) {
        return (FragmentMarkerMapBinding) bind(DataBindingUtil.getDefaultComponent(), view, cn.sylato.observation.R.layout.fragment_marker_map);
    }
}
