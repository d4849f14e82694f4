/*
 * Maps this module's data-binding layout ids to their generated binding classes, so the
 * data-binding runtime can create bindings for seven activity layouts. A static table turns each
 * R.layout id into a small local number. getDataBinder switches on that number and checks the root
 * view's tag before constructing the binding, and getLayoutId runs the reverse lookup from tag
 * string to layout id. Layouts not found here yield null or 0, and collectDependencies lists the
 * library mappers that cover the other layouts. InnerBrLookup supplies names for the bindable
 * property ids.
 */
package cn.sylato.my;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import cn.eldania.uboxpro.databinding.ActivityMyCouponBindingImpl;

import com.eldania.uboxpro.databinding.ActivityFaceAddBindingImpl;
import com.eldania.uboxpro.databinding.ActivityMvWebBindingImpl;
import com.eldania.uboxpro.databinding.ActivityMyAllWebBindingImpl;
import com.eldania.uboxpro.databinding.ActivityMyFriendBindingImpl;
import com.eldania.uboxpro.databinding.ActivityMyFriendPermissionBindingImpl;
import com.eldania.uboxpro.databinding.AuthorityBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local layout numbers start at 1 because SparseIntArray.get returns 0 for an absent key, so 0
   * can mean "not a layout of this module".
   */
  private static final int LAYOUT_ACTIVITYAUTHORITY = 1;

  private static final int LAYOUT_ACTIVITYFACEADD = 2;

  private static final int LAYOUT_ACTIVITYMYALLWEB = 3;

  private static final int LAYOUT_ACTIVITYMYCOUPON = 4;

  private static final int LAYOUT_ACTIVITYMYFRIEND = 5;

  private static final int LAYOUT_ACTIVITYMYFRIENDPERMISSION = 6;

  private static final int LAYOUT_ACTIVITYMYWEB = 7;

  /**
   * Filled once in the static block below; the initial capacity of 7 matches the seven entries.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(7);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_authority, LAYOUT_ACTIVITYAUTHORITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_face_add, LAYOUT_ACTIVITYFACEADD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_my_all_web, LAYOUT_ACTIVITYMYALLWEB);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_my_coupon, LAYOUT_ACTIVITYMYCOUPON);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_my_friend, LAYOUT_ACTIVITYMYFRIEND);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_my_friend_permission, LAYOUT_ACTIVITYMYFRIENDPERMISSION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_my_web, LAYOUT_ACTIVITYMYWEB);
  }

  /**
   * Returns null rather than throwing for layouts outside this module, so the mappers from
   * collectDependencies can be tried. For a known layout, a missing or mismatched root tag is an
   * error.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The root view carries a tag of the form "layout/<name>_0", and each case requires that
      // exact string. For example, activity_my_coupon needs "layout/activity_my_coupon_0", and any
      // other tag throws IllegalArgumentException.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYAUTHORITY: {
          if ("layout/activity_authority_0".equals(tag)) {
            return new AuthorityBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_authority is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYFACEADD: {
          if ("layout/activity_face_add_0".equals(tag)) {
            return new ActivityFaceAddBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_face_add is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMYALLWEB: {
          if ("layout/activity_my_all_web_0".equals(tag)) {
            return new ActivityMyAllWebBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_my_all_web is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMYCOUPON: {
          if ("layout/activity_my_coupon_0".equals(tag)) {
            return new ActivityMyCouponBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_my_coupon is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMYFRIEND: {
          if ("layout/activity_my_friend_0".equals(tag)) {
            return new ActivityMyFriendBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_my_friend is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMYFRIENDPERMISSION: {
          if ("layout/activity_my_friend_permission_0".equals(tag)) {
            return new ActivityMyFriendPermissionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_my_friend_permission is invalid. Received: " + tag);
        }
        // activity_my_web is bound by ActivityMvWebBindingImpl and activity_authority by
        // AuthorityBindingImpl, so class names do not always follow the layout names.
        case  LAYOUT_ACTIVITYMYWEB: {
          if ("layout/activity_my_web_0".equals(tag)) {
            return new ActivityMvWebBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_my_web is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  /**
   * Multi-root variant: a null or empty array returns null. For a layout of this module only the
   * first view's tag is checked before returning null, since no case here builds a binding from
   * several views.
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
   * Each entry is another generated or library mapper, returned in the order added; the capacity
   * of 7 matches the seven adds.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(7);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new cn.sylato.UBell.DataBinderMapperImpl());
    result.add(new cn.sylato.mvvm.DataBinderMapperImpl());
    result.add(new cn.sylato.res.DataBinderMapperImpl());
    result.add(new me.tatarka.bindingcollectionadapter2.DataBinderMapperImpl());
    result.add(new me.tatarka.bindingcollectionadapter2.recyclerview.DataBinderMapperImpl());
    result.add(new me.tatarka.bindingcollectionadapter2.viewpager2.DataBinderMapperImpl());
    return result;
  }

  /**
   * SparseArray.get returns null for any id not put into InnerBrLookup.
   */
  @Override
  public String convertBrIdToString(int localId) {
    return InnerBrLookup.sKeys.get(localId);
  }

  /**
   * Key 0 is the reserved "_all" id; the other two keys come from the BR constants, so their
   * numeric values are defined there.
   */
  public abstract static class InnerBrLookup {
    public static final SparseArray<String> sKeys = new SparseArray<String>(3);

    static {
      sKeys.put(0, "_all");
      sKeys.put(BR.WebHelpVM, "WebHelpVM");
      sKeys.put(BR.viewModel, "viewModel");
    }
  }

  /**
   * Reverse of the tag strings checked in getDataBinder; a tag added there must be added here with
   * the same spelling for getLayoutId to find it.
   */
  public abstract static class LayoutIdLookup {
    public static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(7);

    static {
      sKeys.put("layout/activity_authority_0", R.layout.activity_authority);
      sKeys.put("layout/activity_face_add_0", R.layout.activity_face_add);
      sKeys.put("layout/activity_my_all_web_0", R.layout.activity_my_all_web);
      sKeys.put("layout/activity_my_coupon_0", R.layout.activity_my_coupon);
      sKeys.put("layout/activity_my_friend_0", R.layout.activity_my_friend);
      sKeys.put("layout/activity_my_friend_permission_0", R.layout.activity_my_friend_permission);
      sKeys.put("layout/activity_my_web_0", R.layout.activity_my_web);
    }
  }

  /**
   * A null or unknown tag returns 0. For example, "layout/activity_face_add_0" returns
   * R.layout.activity_face_add.
   */
  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = LayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }
}
