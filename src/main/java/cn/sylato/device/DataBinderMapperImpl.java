package cn.sylato.device;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

/**
 * Binder mapper of the add-device screens' layouts (what the databinding compiler makes per module).
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_ADDEVFRAGMENTCHECKWIFI = 1;

  private static final int LAYOUT_ADDEVFRAGMENTINPUTWIFI = 2;

  private static final int LAYOUT_ADDEVCONFIGGUIDETITLE = 3;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(3);

  private static final SparseArray<String> LAYOUT_NAMES = new SparseArray<String>(3);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.addev_fragment_check_wifi, LAYOUT_ADDEVFRAGMENTCHECKWIFI);
    LAYOUT_NAMES.put(R.layout.addev_fragment_check_wifi, "addev_fragment_check_wifi");
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.addev_fragment_input_wifi, LAYOUT_ADDEVFRAGMENTINPUTWIFI);
    LAYOUT_NAMES.put(R.layout.addev_fragment_input_wifi, "addev_fragment_input_wifi");
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.addev_config_guide_title, LAYOUT_ADDEVCONFIGGUIDETITLE);
    LAYOUT_NAMES.put(R.layout.addev_config_guide_title, "addev_config_guide_title");
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ADDEVFRAGMENTCHECKWIFI: {
          if ("layout/addev_fragment_check_wifi_0".equals(tag)) {
            return new com.eldania.uboxpro.databinding.AddevFragmentCheckWifiBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for addev_fragment_check_wifi is invalid. Received: " + tag);
        }
        case  LAYOUT_ADDEVFRAGMENTINPUTWIFI: {
          if ("layout/addev_fragment_input_wifi_0".equals(tag)) {
            return new com.eldania.uboxpro.databinding.AddevFragmentInputWifiBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for addev_fragment_input_wifi is invalid. Received: " + tag);
        }
        case  LAYOUT_ADDEVCONFIGGUIDETITLE: {
          if ("layout/addev_config_guide_title_0".equals(tag)) {
            return new com.eldania.uboxpro.databinding.AddevConfigGuideTitleViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for addev_config_guide_title is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null || !tag.startsWith("layout/") || !tag.endsWith("_0")) {
      return 0;
    }
    String name = tag.substring("layout/".length(), tag.length() - 2);
    for (int i = 0; i < INTERNAL_LAYOUT_ID_LOOKUP.size(); i++) {
      int layoutId = INTERNAL_LAYOUT_ID_LOOKUP.keyAt(i);
      if (name.equals(LAYOUT_NAMES.get(layoutId))) {
        return layoutId;
      }
    }
    return 0;
  }

  @Override
  public String convertBrIdToString(int localId) {
    return null;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    return new ArrayList<DataBinderMapper>(0);
  }
}
