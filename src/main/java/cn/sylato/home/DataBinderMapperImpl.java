/*
 * Turns a layout resource id plus an inflated view into the matching data binding for the home
 * module's nineteen layouts, and turns a layout tag back into its resource id. Each layout gets a
 * small local number from 1 to 19. INTERNAL_LAYOUT_ID_LOOKUP maps a resource id to that number,
 * and the switch in getDataBinder maps the number to a binding class after checking the root
 * view's tag. LayoutIdLookup maps the tag string back to the resource id. The three tables must
 * list the same layouts with the same tag strings, or a layout resolves in one direction but not
 * the other. All tables are static, filled once in static initializers and not changed afterwards.
 */
package cn.sylato.home;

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
 * Binder mapper of the home screens' layouts (what the databinding compiler makes per module).
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local numbers start at 1, not 0, because SparseIntArray.get returns 0 for a missing key, and
   * getDataBinder reads 0 as an unknown layout. Each number must be unique and have exactly one
   * case in the switch.
   */
  private static final int LAYOUT_ACTIVITYMYDEVICESORTING = 1;

  private static final int LAYOUT_ACTIVITYSHAREMAIN = 2;

  private static final int LAYOUT_CONTENTFRAME = 3;

  private static final int LAYOUT_DETAILTITLE = 4;

  private static final int LAYOUT_DETAILTITLEVIEW = 5;

  private static final int LAYOUT_FRAGMENTMESSAGELISTPAGE = 6;

  private static final int LAYOUT_MYSERVICEITEM = 7;

  private static final int LAYOUT_MYSERVICEITEMSMALL = 8;

  private static final int LAYOUT_ACTIVITYSHAREQR = 9;

  private static final int LAYOUT_ACTIVITYSHAREQRCONFIG = 10;

  private static final int LAYOUT_ACTIVITYSHARECONFIG = 11;

  private static final int LAYOUT_ACTIVITYSHAREFRIEND = 12;

  private static final int LAYOUT_ACTIVITYSHAREPERMISSION = 13;

  private static final int LAYOUT_ACTIVITYFAMILYLIST = 14;

  private static final int LAYOUT_ACTIVITYMY = 15;

  private static final int LAYOUT_ACTIVITYFAMILYADD = 16;

  private static final int LAYOUT_CAMERALIST = 17;

  private static final int LAYOUT_ACTIVITYMESSAGELIST = 18;

  private static final int LAYOUT_ACTIVITYDEVICESETTING = 19;

  /**
   * Maps a resource id to its local number, sized for the 19 entries put in below. A layout added
   * here also needs a case in getDataBinder and a tag in LayoutIdLookup.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(19);

  static {
    // Order here has no effect; each entry only pairs a resource id with its local number.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_my_devicesorting, LAYOUT_ACTIVITYMYDEVICESORTING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_share_main, LAYOUT_ACTIVITYSHAREMAIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.content_frame, LAYOUT_CONTENTFRAME);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.detail_title, LAYOUT_DETAILTITLE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.detail_title_view, LAYOUT_DETAILTITLEVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_message_list_page, LAYOUT_FRAGMENTMESSAGELISTPAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.my_service_item, LAYOUT_MYSERVICEITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.my_service_item_small, LAYOUT_MYSERVICEITEMSMALL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_share_qr, LAYOUT_ACTIVITYSHAREQR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_share_qr_config, LAYOUT_ACTIVITYSHAREQRCONFIG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_share_config, LAYOUT_ACTIVITYSHARECONFIG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_share_friend, LAYOUT_ACTIVITYSHAREFRIEND);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_share_permission, LAYOUT_ACTIVITYSHAREPERMISSION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_family_list, LAYOUT_ACTIVITYFAMILYLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_my, LAYOUT_ACTIVITYMY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_family_add, LAYOUT_ACTIVITYFAMILYADD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.camera_list, LAYOUT_CAMERALIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_message_list, LAYOUT_ACTIVITYMESSAGELIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_device_setting, LAYOUT_ACTIVITYDEVICESETTING);
  }

  /**
   * Builds the binding for a single root view. For example, R.layout.camera_list looks up 17, the
   * view's tag must equal layout/camera_list_0, and a CameraListBindingImpl then wraps the view. A
   * layout id that is not in the table gives 0, and the method returns null. A known id with a
   * null tag throws RuntimeException. A tag that is present but different throws
   * IllegalArgumentException naming the layout and the tag received.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // A missing key comes back as 0, which the next check turns into the null result.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // A known layout with no tag on its root fails here, before any case is tried.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYMYDEVICESORTING: {
          // Only the _0 tag is accepted. Any other value goes to the exception below, so no
          // binding is built over a view tree of the wrong shape.
          if ("layout/activity_my_devicesorting_0".equals(tag)) {
            return new com.eldania.uboxpro.databinding.ActivityMyDevicesortingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_my_devicesorting is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSHAREMAIN: {
          if ("layout/activity_share_main_0".equals(tag)) {
            return new com.eldania.uboxpro.databinding.ActivityShareMainBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_share_main is invalid. Received: " + tag);
        }
        case  LAYOUT_CONTENTFRAME: {
          if ("layout/content_frame_0".equals(tag)) {
            return new com.eldania.uboxpro.databinding.ContentFrameBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for content_frame is invalid. Received: " + tag);
        }
        case  LAYOUT_DETAILTITLE: {
          if ("layout/detail_title_0".equals(tag)) {
            return new com.eldania.uboxpro.databinding.DetailTitleBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for detail_title is invalid. Received: " + tag);
        }
        case  LAYOUT_DETAILTITLEVIEW: {
          if ("layout/detail_title_view_0".equals(tag)) {
            return new com.eldania.uboxpro.databinding.DetailTitleViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for detail_title_view is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTMESSAGELISTPAGE: {
          if ("layout/fragment_message_list_page_0".equals(tag)) {
            return new com.eldania.uboxpro.databinding.FragmentMessageListPageBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_message_list_page is invalid. Received: " + tag);
        }
        case  LAYOUT_MYSERVICEITEM: {
          if ("layout/my_service_item_0".equals(tag)) {
            return new com.eldania.uboxpro.databinding.MyServiceItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for my_service_item is invalid. Received: " + tag);
        }
        case  LAYOUT_MYSERVICEITEMSMALL: {
          if ("layout/my_service_item_small_0".equals(tag)) {
            return new com.eldania.uboxpro.databinding.MyServiceItemSmallBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for my_service_item_small is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSHAREQR: {
          if ("layout/activity_share_qr_0".equals(tag)) {
            return new com.eldania.uboxpro.databinding.ActivityShareQrBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_share_qr is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSHAREQRCONFIG: {
          if ("layout/activity_share_qr_config_0".equals(tag)) {
            return new com.eldania.uboxpro.databinding.ActivityShareQrConfigBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_share_qr_config is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSHARECONFIG: {
          if ("layout/activity_share_config_0".equals(tag)) {
            return new com.eldania.uboxpro.databinding.ActivityShareConfigBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_share_config is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSHAREFRIEND: {
          if ("layout/activity_share_friend_0".equals(tag)) {
            return new com.eldania.uboxpro.databinding.ActivityShareFriendBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_share_friend is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSHAREPERMISSION: {
          if ("layout/activity_share_permission_0".equals(tag)) {
            return new com.eldania.uboxpro.databinding.ActivitySharePermissionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_share_permission is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYFAMILYLIST: {
          if ("layout/activity_family_list_0".equals(tag)) {
            return new com.eldania.uboxpro.databinding.ActivityFamilyListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_family_list is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMY: {
          if ("layout/activity_my_0".equals(tag)) {
            return new com.eldania.uboxpro.databinding.ActivityMyBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_my is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYFAMILYADD: {
          if ("layout/activity_family_add_0".equals(tag)) {
            return new com.eldania.uboxpro.databinding.ActivityFamilyAddBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_family_add is invalid. Received: " + tag);
        }
        case  LAYOUT_CAMERALIST: {
          if ("layout/camera_list_0".equals(tag)) {
            return new com.eldania.uboxpro.databinding.CameraListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for camera_list is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMESSAGELIST: {
          if ("layout/activity_message_list_0".equals(tag)) {
            return new com.eldania.uboxpro.databinding.ActivityMessageListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_message_list is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYDEVICESETTING: {
          if ("layout/activity_device_setting_0".equals(tag)) {
            return new com.eldania.uboxpro.databinding.ActivityDeviceSettingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_device_setting is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for a layout id missing from INTERNAL_LAYOUT_ID_LOOKUP. Every listed local
    // number has a case that either returns or throws.
    return null;
  }

  /**
   * Handles a layout whose binding spans several root views. A null or empty array gives null at
   * once. For a known layout the first view must carry a tag, and a missing tag throws
   * RuntimeException.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  /**
   * No other mapper is consulted, because the list is empty.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    return new ArrayList<DataBinderMapper>(0);
  }

  /**
   * Maps a binding variable id to its name. Only id 0, _all, is known, and SparseArray.get returns
   * null for any other id.
   */
  @Override
  public String convertBrIdToString(int localId) {
    return InnerBrLookup.sKeys.get(localId);
  }

  /**
   * Holds the names of the variable ids. It is abstract and has only static members, so it is
   * never instantiated.
   */
  public abstract static class InnerBrLookup {
    public static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      sKeys.put(0, "_all");
    }
  }

  /**
   * Maps a tag string to its layout resource id, the reverse of the check in getDataBinder. Each
   * key is the layout name with layout/ in front and _0 after, the same strings the switch
   * compares against.
   */
  public abstract static class LayoutIdLookup {
    public static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(19);

    static {
      sKeys.put("layout/activity_my_devicesorting_0", R.layout.activity_my_devicesorting);
      sKeys.put("layout/activity_share_main_0", R.layout.activity_share_main);
      sKeys.put("layout/content_frame_0", R.layout.content_frame);
      sKeys.put("layout/detail_title_0", R.layout.detail_title);
      sKeys.put("layout/detail_title_view_0", R.layout.detail_title_view);
      sKeys.put("layout/fragment_message_list_page_0", R.layout.fragment_message_list_page);
      sKeys.put("layout/my_service_item_0", R.layout.my_service_item);
      sKeys.put("layout/my_service_item_small_0", R.layout.my_service_item_small);
      sKeys.put("layout/activity_share_qr_0", R.layout.activity_share_qr);
      sKeys.put("layout/activity_share_qr_config_0", R.layout.activity_share_qr_config);
      sKeys.put("layout/activity_share_config_0", R.layout.activity_share_config);
      sKeys.put("layout/activity_share_friend_0", R.layout.activity_share_friend);
      sKeys.put("layout/activity_share_permission_0", R.layout.activity_share_permission);
      sKeys.put("layout/activity_family_list_0", R.layout.activity_family_list);
      sKeys.put("layout/activity_my_0", R.layout.activity_my);
      sKeys.put("layout/activity_family_add_0", R.layout.activity_family_add);
      sKeys.put("layout/camera_list_0", R.layout.camera_list);
      sKeys.put("layout/activity_message_list_0", R.layout.activity_message_list);
      sKeys.put("layout/activity_device_setting_0", R.layout.activity_device_setting);
    }
  }

  /**
   * Returns the resource id for a tag, or 0 when the tag is null or not in LayoutIdLookup. The 0
   * serves as the not-found result.
   */
  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = LayoutIdLookup.sKeys.get(tag);
    // The null check matters, because unboxing a null Integer would throw NullPointerException.
    return tmpVal == null ? 0 : tmpVal;
  }
}

