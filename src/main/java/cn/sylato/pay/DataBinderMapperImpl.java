/*
 * Maps this module's data-bound layouts to their binding classes. A static block registers eleven
 * layout resource ids in two tables, one giving each layout a small internal number and one giving
 * its name. getDataBinder switches on that number and builds the binding after checking the root
 * view's tag. getLayoutId goes the other way, from a tag to a resource id. Layouts not registered
 * here get null or 0, and the multi-view, variable-id and dependency methods return null or an
 * empty list for any input.
 */
package cn.sylato.pay;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

/**
 * Binder mapper of the pay screens' layouts (what the databinding compiler makes per module).
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Internal numbers start at 1 because SparseIntArray.get returns 0 for an id it does not hold,
   * so 0 marks a layout not handled here.
   */
  private static final int LAYOUT_ACTIVITYFLOWQUERY = 1;
  private static final int LAYOUT_ACTIVITYPAYHISTORYV2 = 2;

  private static final int LAYOUT_ACTIVITYPAYMAINV2 = 3;

  private static final int LAYOUT_PAYLAYOUTAICLOUD = 4;

  private static final int LAYOUT_ACTIVITYPAYMULTIV2 = 5;

  private static final int LAYOUT_PAYLAYOUT4G = 6;

  private static final int LAYOUT_PAYACTIVITYMULTI = 7;

  private static final int LAYOUT_PAYACTIVITYHISTORY = 8;

  private static final int LAYOUT_PAYLAYOUTCLOUD = 9;


  private static final int LAYOUT_PAYLAYOUTANIMAL = 10;

  private static final int LAYOUT_PAYLAYOUTBIRD = 11;

  /**
   * Keyed by R.layout id; the capacity of 2 is only a starting size, and the array grows to hold
   * all eleven entries.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(2);

  /**
   * Layout names by R.layout id, used only by getLayoutId to match a tag.
   */
  private static final SparseArray<String> LAYOUT_NAMES = new SparseArray<String>(2);

  static {
    // Each layout goes into both tables under the same key; a layout missing from either table
    // would be missed by getDataBinder or by getLayoutId.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_flow_query, LAYOUT_ACTIVITYFLOWQUERY);
    LAYOUT_NAMES.put(R.layout.activity_flow_query, "activity_flow_query");
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_pay_history_v2, LAYOUT_ACTIVITYPAYHISTORYV2);
    LAYOUT_NAMES.put(R.layout.activity_pay_history_v2, "activity_pay_history_v2");
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_pay_main_v2, LAYOUT_ACTIVITYPAYMAINV2);
    LAYOUT_NAMES.put(R.layout.activity_pay_main_v2, "activity_pay_main_v2");
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.pay_layout_ai_cloud, LAYOUT_PAYLAYOUTAICLOUD);
    LAYOUT_NAMES.put(R.layout.pay_layout_ai_cloud, "pay_layout_ai_cloud");
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_pay_multi_v2, LAYOUT_ACTIVITYPAYMULTIV2);
    LAYOUT_NAMES.put(R.layout.activity_pay_multi_v2, "activity_pay_multi_v2");
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.pay_layout_4g, LAYOUT_PAYLAYOUT4G);
    LAYOUT_NAMES.put(R.layout.pay_layout_4g, "pay_layout_4g");
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.pay_activity_multi, LAYOUT_PAYACTIVITYMULTI);
    LAYOUT_NAMES.put(R.layout.pay_activity_multi, "pay_activity_multi");
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.pay_activity_history, LAYOUT_PAYACTIVITYHISTORY);
    LAYOUT_NAMES.put(R.layout.pay_activity_history, "pay_activity_history");
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.pay_layout_cloud, LAYOUT_PAYLAYOUTCLOUD);
    LAYOUT_NAMES.put(R.layout.pay_layout_cloud, "pay_layout_cloud");
    // Bird is put before animal although its number is higher; the tables keep their keys sorted
    // by id, so insertion order does not matter.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.pay_layout_bird, LAYOUT_PAYLAYOUTBIRD);
    LAYOUT_NAMES.put(R.layout.pay_layout_bird, "pay_layout_bird");
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.pay_layout_animal, LAYOUT_PAYLAYOUTANIMAL);
    LAYOUT_NAMES.put(R.layout.pay_layout_animal, "pay_layout_animal");
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An unregistered layout id gives 0 and falls through to the final null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if (localizedLayoutId > 0) {
      // A null tag is rejected before the switch, so every case can compare the tag with equals on
      // a string literal.
      final Object tag = view.getTag();
      if (tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case accepts only the exact tag "layout/<name>_0" and throws otherwise, so a view
      // tagged for another layout or variant is refused.
      switch (localizedLayoutId) {
        case LAYOUT_ACTIVITYFLOWQUERY: {
          if ("layout/activity_flow_query_0".equals(tag)) {
            return new cn.sylato.pay.databinding.ActivityFlowQueryBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_flow_query is invalid. Received: " + tag);
        }
        case LAYOUT_ACTIVITYPAYHISTORYV2: {
          if ("layout/activity_pay_history_v2_0".equals(tag)) {
            return new cn.sylato.pay.databinding.ActivityPayHistoryV2BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_pay_history_v2 is invalid. Received: " + tag);
        }
        case LAYOUT_ACTIVITYPAYMAINV2: {
          if ("layout/activity_pay_main_v2_0".equals(tag)) {
            return new cn.sylato.pay.databinding.ActivityPayMainV2BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_pay_main_v2 is invalid. Received: " + tag);
        }
        case LAYOUT_PAYLAYOUTAICLOUD: {
          if ("layout/pay_layout_ai_cloud_0".equals(tag)) {
            return new cn.sylato.pay.databinding.PayLayoutAiCloudBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for pay_layout_ai_cloud is invalid. Received: " + tag);
        }
        case LAYOUT_ACTIVITYPAYMULTIV2: {
          if ("layout/activity_pay_multi_v2_0".equals(tag)) {
            return new cn.sylato.pay.databinding.ActivityPayMultiV2BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_pay_multi_v2 is invalid. Received: " + tag);
        }
        // From here on, the binding classes come from the cn.sylato.ubox.databinding package, not
        // this package's databinding one.
        case LAYOUT_PAYLAYOUT4G: {
          if ("layout/pay_layout_4g_0".equals(tag)) {
            return new cn.sylato.ubox.databinding.FragmentPay4GMvBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for pay_layout_4g is invalid. Received: " + tag);
        }
        case LAYOUT_PAYACTIVITYMULTI: {
          if ("layout/pay_activity_multi_0".equals(tag)) {
            return new cn.sylato.ubox.databinding.PayMultiActivityMvBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for pay_activity_multi is invalid. Received: " + tag);
        }
        case LAYOUT_PAYACTIVITYHISTORY: {
          if ("layout/pay_activity_history_0".equals(tag)) {
            return new cn.sylato.ubox.databinding.PayHistoryActivityMvBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for pay_activity_history is invalid. Received: " + tag);
        }
        case LAYOUT_PAYLAYOUTCLOUD: {
          if ("layout/pay_layout_cloud_0".equals(tag)) {
            return new cn.sylato.ubox.databinding.FragmentPayCloudMvBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for pay_layout_cloud is invalid. Received: " + tag);
        }
        case LAYOUT_PAYLAYOUTBIRD: {
          if ("layout/pay_layout_bird_0".equals(tag)) {
            return new cn.sylato.ubox.databinding.FragmentPayBirdMvBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for pay_layout_bird is invalid. Received: " + tag);
        }
        case LAYOUT_PAYLAYOUTANIMAL: {
          if ("layout/pay_layout_animal_0".equals(tag)) {
            return new cn.sylato.ubox.databinding.FragmentPayAnimalMvBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for pay_layout_animal is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for layout ids not in the lookup table.
    return null;
  }

  /**
   * No layout here binds a group of root views, so every call returns null.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // Only tags shaped "layout/<name>_0" can match; any other tag gives 0.
    if (tag == null || !tag.startsWith("layout/") || !tag.endsWith("_0")) {
      return 0;
    }
    // "layout/pay_layout_4g_0" strips to "pay_layout_4g", which the loop finds as
    // R.layout.pay_layout_4g.
    String name = tag.substring("layout/".length(), tag.length() - 2);
    // A linear scan over the eleven entries in key order; the first equal name wins.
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
    // No variable ids are named here, so the result is null for any id.
    return null;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Empty, so no other mappers are chained from this one.
    return new ArrayList<>();
  }
}
