/*
 * Exposes the single map view of fragment_marker_amap and creates or attaches its binding. The
 * constructor stores that view in a final field, so it stays the same view for the binding's life.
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
 * Views of fragment_marker_amap: the AMap map view of the observation tab.
 */
public abstract class FragmentMarkerAmapBinding extends ViewDataBinding {
    @NonNull
    public final com.amap.api.maps.MapView mapMarker;

    /**
     * The map view is the only view argument. The shown subclass passes 0 for the observed field
     * count.
     */
    protected FragmentMarkerAmapBinding(Object _bindingComponent, View _root, int _localFieldCount, com.amap.api.maps.MapView mapMarker) {
        super(_bindingComponent, _root, _localFieldCount);
        this.mapMarker = mapMarker;
    }

    @NonNull
    public static FragmentMarkerAmapBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Inflates fragment_marker_amap and returns the binding for its root, added to root only
        // when attachToRoot is true.
        return ViewDataBinding.<FragmentMarkerAmapBinding>inflateInternal(inflater, cn.sylato.observation.R.layout.fragment_marker_amap, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentMarkerAmapBinding bind(@NonNull View view) {
        return (FragmentMarkerAmapBinding) bind(DataBindingUtil.getDefaultComponent(), view, cn.sylato.observation.R.layout.fragment_marker_amap);
    }
}
