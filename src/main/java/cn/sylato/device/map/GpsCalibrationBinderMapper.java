/*
 * Maps the two GPS calibration layouts to their generated binding classes, checking each root
 * view's tag against the expected "_0" layout tag. getLayoutId does the same match in reverse and
 * returns 0 for any other tag. Multi-root views, BR id names and dependencies are not supplied:
 * those methods return null or an empty list.
 */
package cn.sylato.device.map;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

import cn.sylato.settings.R;
import cn.sylato.settings.databinding.ActivityGpsCalibrationBindingImpl;
import cn.sylato.settings.databinding.FragmentGpsCalibrationAmapBindingImpl;

/** Binder mapper of the GPS calibration page's layouts (the page and its AMap). */
public class GpsCalibrationBinderMapper extends DataBinderMapper {
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        Object tag = view.getTag();
        if (layoutId == R.layout.activity_gps_calibration) {
            if ("layout/activity_gps_calibration_0".equals(tag)) {
                return new ActivityGpsCalibrationBindingImpl(component, view);
            }
            // A known layout id whose root tag doesn't match is an error, not a null result.
            throw new IllegalArgumentException("The tag for activity_gps_calibration is invalid. Received: " + tag);
        }
        if (layoutId == R.layout.fragment_gps_calibration_amap) {
            if ("layout/fragment_gps_calibration_amap_0".equals(tag)) {
                return new FragmentGpsCalibrationAmapBindingImpl(component, view);
            }
            throw new IllegalArgumentException("The tag for fragment_gps_calibration_amap is invalid. Received: " + tag);
        }
        // Null tells the caller this mapper doesn't know the layout.
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        if ("layout/activity_gps_calibration_0".equals(tag)) {
            return R.layout.activity_gps_calibration;
        }
        if ("layout/fragment_gps_calibration_amap_0".equals(tag)) {
            return R.layout.fragment_gps_calibration_amap;
        }
        return 0;
    }

    @Override
    public String convertBrIdToString(int localId) {
        return null;
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        return new ArrayList<>(0);
    }
}
