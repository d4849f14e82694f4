/*
 * Maps seven login-related layout resource ids to their binding classes. getDataBinder first turns
 * the resource id into a local constant through INTERNAL_LAYOUT_ID_LOOKUP. It then checks that the
 * root view's tag names the matching layout before building the binding. getLayoutId does the
 * reverse lookup, from a tag string to a resource id. Unknown layouts give null or 0.
 */
package cn.sylato.login;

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
 * Binder mapper of the login, register and reset-password screens' layouts (what the databinding
 * compiler makes per module).
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local numbers start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 means a
   * layout that is not one of these.
   */
  private static final int LAYOUT_ACTIVITYMVLOGIN = 1;

  private static final int LAYOUT_ACTIVITYMVREGISTEREMIL = 2;

  private static final int LAYOUT_ACTIVITYMVREGISTERNAME = 3;

  private static final int LAYOUT_ACTIVITYMVREGISTERPASSWORD = 4;

  private static final int LAYOUT_ACTIVITYMVREGISTERVALIDATE = 5;

  private static final int LAYOUT_ACTIVITYMVRESETPASSWORD = 6;

  private static final int LAYOUT_ACTIVITYMVRESETPASSWORDACCOUNT = 7;

  /**
   * The initial capacity of 7 gives one slot per layout put below.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(7);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_mv_login, LAYOUT_ACTIVITYMVLOGIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_mv_register_emil, LAYOUT_ACTIVITYMVREGISTEREMIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_mv_register_name, LAYOUT_ACTIVITYMVREGISTERNAME);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_mv_register_password, LAYOUT_ACTIVITYMVREGISTERPASSWORD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_mv_register_validate, LAYOUT_ACTIVITYMVREGISTERVALIDATE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_mv_reset_password, LAYOUT_ACTIVITYMVRESETPASSWORD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_mv_reset_password_account, LAYOUT_ACTIVITYMVRESETPASSWORDACCOUNT);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // A resource id that is not in the table gives 0, which falls through to return null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The root's tag must be the layout name with a "layout/" prefix and a "_0" suffix; for
      // activity_mv_login that is "layout/activity_mv_login_0". A view inflated from another
      // layout fails here instead of getting the wrong binding.
      final Object tag = view.getTag();
      if(tag == null) {
        // For a mapped layout, a root with no tag is an error, not a miss.
        throw new RuntimeException("view must have a tag");
      }
      // The login, email, password and validate bindings come from the app's databinding package;
      // the name, reset-password and reset-account bindings come from this module's.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYMVLOGIN: {
          if ("layout/activity_mv_login_0".equals(tag)) {
            return new com.eldania.uboxpro.databinding.ActivityMvLoginBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_mv_login is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMVREGISTEREMIL: {
          if ("layout/activity_mv_register_emil_0".equals(tag)) {
            return new com.eldania.uboxpro.databinding.ActivityMvRegisteEmilBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_mv_register_emil is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMVREGISTERNAME: {
          if ("layout/activity_mv_register_name_0".equals(tag)) {
            return new cn.sylato.login.databinding.ActivityMvRegisterNameBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_mv_register_name is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMVREGISTERPASSWORD: {
          if ("layout/activity_mv_register_password_0".equals(tag)) {
            return new com.eldania.uboxpro.databinding.ActivityMvRegistePasswordBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_mv_register_password is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMVREGISTERVALIDATE: {
          if ("layout/activity_mv_register_validate_0".equals(tag)) {
            return new com.eldania.uboxpro.databinding.ActivityMvRegisteValidateBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_mv_register_validate is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMVRESETPASSWORD: {
          if ("layout/activity_mv_reset_password_0".equals(tag)) {
            return new cn.sylato.login.databinding.ActivityMvResetPasswordBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_mv_reset_password is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMVRESETPASSWORDACCOUNT: {
          if ("layout/activity_mv_reset_password_account_0".equals(tag)) {
            return new cn.sylato.login.databinding.ActivityMvResetPasswordAccountBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_mv_reset_password_account is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // No layout here is bound from several root views, so even a mapped id returns null once the
    // tag check passes.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // No other mappers are listed as dependencies.
    return new ArrayList<DataBinderMapper>(0);
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Gives null for an id that is not in sKeys.
    return InnerBrLookup.sKeys.get(localId);
  }

  public abstract static class InnerBrLookup {
    /**
     * Index 0 is the _all id; viewModel is the only named variable.
     */
    public static final SparseArray<String> sKeys = new SparseArray<String>(2);

    static {
      sKeys.put(0, "_all");
      // BR.viewModel resolves through this package's BR, which extends the app's BR, so it is the
      // same id the app's screens bind.
      sKeys.put(BR.viewModel, "viewModel");
    }
  }

  public abstract static class LayoutIdLookup {
    /**
     * Keys are the same tag strings that getDataBinder checks; when a layout is added, this table
     * and the one above must both change.
     */
    public static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(7);

    static {
      sKeys.put("layout/activity_mv_login_0", R.layout.activity_mv_login);
      sKeys.put("layout/activity_mv_register_emil_0", R.layout.activity_mv_register_emil);
      sKeys.put("layout/activity_mv_register_name_0", R.layout.activity_mv_register_name);
      sKeys.put("layout/activity_mv_register_password_0", R.layout.activity_mv_register_password);
      sKeys.put("layout/activity_mv_register_validate_0", R.layout.activity_mv_register_validate);
      sKeys.put("layout/activity_mv_reset_password_0", R.layout.activity_mv_reset_password);
      sKeys.put("layout/activity_mv_reset_password_account_0", R.layout.activity_mv_reset_password_account);
    }
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag, or one not in the table, gives 0, the same "not one of these" value the local
    // lookup uses.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = LayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }
}
