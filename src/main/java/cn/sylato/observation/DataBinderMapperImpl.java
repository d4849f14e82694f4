/*
 * Maps this module's layout ids and view tags to binding classes. getDataBinder turns an R.layout
 * id into a small local number through INTERNAL_LAYOUT_ID_LOOKUP, then reads the root view's tag
 * to choose the implementation; fragment_observation has two, one for its "layout-ar" variant.
 * getLayoutId goes the other way, from tag to layout id, through LayoutIdLookup, and
 * convertBrIdToString names variable ids through InnerBrLookup. Layout ids from other modules give
 * null or 0 here.
 */
package cn.sylato.observation;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Binder mapper of the observation tab's layouts (what the databinding compiler makes per module).
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local numbers start at 1 because SparseIntArray.get returns 0 for a missing id, and
   * getDataBinder treats 0 as a layout that is not this module's.
   */
  private static final int LAYOUT_FRAGMENTMARKERAMAP = 1;

  private static final int LAYOUT_FRAGMENTMARKERMAP = 2;

  private static final int LAYOUT_FRAGMENTOBSERVATION = 3;

  private static final int LAYOUT_ACTIVITYDATAANALYSIS = 4;

  private static final int LAYOUT_ACTIVITYWEATHERINFORMATION = 5;

  /**
   * Adding a layout needs a constant, an entry here, a case in getDataBinder and its tags in
   * LayoutIdLookup.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(5);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_marker_amap, LAYOUT_FRAGMENTMARKERAMAP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_marker_map, LAYOUT_FRAGMENTMARKERMAP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_observation, LAYOUT_FRAGMENTOBSERVATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_data_analysis, LAYOUT_ACTIVITYDATAANALYSIS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_weather_information, LAYOUT_ACTIVITYWEATHERINFORMATION);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // For example, R.layout.fragment_observation gives 3, while another module's id gives 0 and
    // falls through to return null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag names the layout folder and file that the view was inflated from, which is what
      // picks the variant.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_FRAGMENTMARKERAMAP: {
          if ("layout/fragment_marker_amap_0".equals(tag)) {
            return new cn.sylato.observation.databinding.FragmentMarkerAmapBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_marker_amap is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTMARKERMAP: {
          if ("layout/fragment_marker_map_0".equals(tag)) {
            return new cn.sylato.observation.databinding.FragmentMarkerMapBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_marker_map is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTOBSERVATION: {
          if ("layout/fragment_observation_0".equals(tag)) {
            return new cn.sylato.observation.databinding.FragmentObservationBindingImpl(component, view);
          }
          // Views inflated from the right-to-left layout folder carry this tag and get their own
          // binding class.
          if ("layout-ar/fragment_observation_0".equals(tag)) {
            return new cn.sylato.observation.databinding.FragmentObservationBindingArImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_observation is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYDATAANALYSIS: {
          if ("layout/activity_data_analysis_0".equals(tag)) {
            return new cn.sylato.observation.databinding.ActivityDataAnalysisBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_data_analysis is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYWEATHERINFORMATION: {
          if ("layout/activity_weather_information_0".equals(tag)) {
            return new cn.sylato.observation.databinding.ActivityWeatherInformationBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_weather_information is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Bindings whose root is several views are not built by this mapper.
    return null;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    return new ArrayList<DataBinderMapper>(0);
  }

  @Override
  public String convertBrIdToString(int localId) {
    // An id that is not in the table gives null.
    return InnerBrLookup.sKeys.get(localId);
  }

  public abstract static class InnerBrLookup {
    /**
     * There are two entries: id 0 under "_all", and BR.viewModel.
     */
    public static final SparseArray<String> sKeys = new SparseArray<String>(2);

    static {
      sKeys.put(0, "_all");
      sKeys.put(BR.viewModel, "viewModel");
    }
  }

  public abstract static class LayoutIdLookup {
    /**
     * Six tags map to five layouts, because both variants of fragment_observation resolve to the
     * same layout id.
     */
    public static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(6);

    static {
      sKeys.put("layout/fragment_marker_amap_0", R.layout.fragment_marker_amap);
      sKeys.put("layout/fragment_marker_map_0", R.layout.fragment_marker_map);
      sKeys.put("layout/fragment_observation_0", R.layout.fragment_observation);
      sKeys.put("layout-ar/fragment_observation_0", R.layout.fragment_observation);
      sKeys.put("layout/activity_data_analysis_0", R.layout.activity_data_analysis);
      sKeys.put("layout/activity_weather_information_0", R.layout.activity_weather_information);
    }
  }

  @Override
  public int getLayoutId(String tag) {
    // A null or unknown tag both return 0, the same "no layout" value.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = LayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }
}
