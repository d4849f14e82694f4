/*
 * Maps the add-device flow's layout resource ids to their binding classes for the data binding
 * library. A static block fills two sparse tables keyed by R.layout id: one maps to a private
 * number from 1 to 38, the other to the layout's file name. getDataBinder turns a resource id into
 * that number, checks the root view's tag and builds the matching binding. getLayoutId goes the
 * other way, from a tag string back to the resource id. Both tables must list the same 38 layouts,
 * and each switch case must use the number paired with its layout.
 */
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
  /**
   * Private layout numbers start at 1, never 0. SparseIntArray.get returns 0 for a missing key,
   * and getDataBinder treats any number above 0 as a layout it owns. A new layout needs an unused
   * number here, an entry in both tables and a case in the switch.
   */
  private static final int LAYOUT_ADDEVFRAGMENTCHECKWIFI = 1;

  private static final int LAYOUT_ADDEVFRAGMENTINPUTWIFI = 2;

  private static final int LAYOUT_ADDEVCONFIGGUIDETITLE = 3;

  /**
   * This file name begins with add_ rather than addev_. The name must be copied exactly into
   * LAYOUT_NAMES and into the tag check, since both compare whole strings.
   */
  private static final int LAYOUT_ADDACTIVITYRELAYWIFIMAIN = 4;

  private static final int LAYOUT_ADDEVACTIVITYWIFIPASSWORD = 5;

  /**
   * The only file name here that starts with activity_ instead of add or addev. Lookup goes by the
   * exact string, so the prefix carries no meaning.
   */
  private static final int LAYOUT_ACTIVITYOFFLINEWIFIPASSWORD = 6;

  private static final int LAYOUT_ADDEVACTIVITYRELAYSELLECTTYPE = 7;

  private static final int LAYOUT_ADDFRAGMENTRELAYWIFICHECK = 8;

  private static final int LAYOUT_ADDFRAGMENTRELAYWIFIINPUT = 9;

  private static final int LAYOUT_ADDFRAGMENTRELAYWIFILIST = 10;

  private static final int LAYOUT_ADDFRAGMENTRELAYWIFIRETURN = 11;

  /**
   * These numbers are only switch labels, and nothing outside this class sees them. Renumbering
   * changes nothing else as long as each number stays unique and above 0.
   */
  private static final int LAYOUT_ADDEVACTIVITYAPNINFO = 12;

  private static final int LAYOUT_ADDEVACTIVITYAPNSETTINGQR = 13;

  private static final int LAYOUT_ADDEVACTIVITYCHECKAPN = 14;

  private static final int LAYOUT_ADDEVACTIVITYCHECKDEVWIFI = 15;

  private static final int LAYOUT_ADDEVACTIVITYCHECKFAILINFO = 16;

  private static final int LAYOUT_ADDEVACTIVITYCHECKDEVFOUR = 17;

  private static final int LAYOUT_ADDEVACTIVITYCONNECTFOUR = 18;

  private static final int LAYOUT_ADDEVACTIVITYCOUNTRYCODEBLETEST = 19;

  private static final int LAYOUT_ADDEVACTIVITYESIMSWITCHCOUNTRY = 20;

  private static final int LAYOUT_ADDEVACTIVITYGUIDEUID = 21;

  private static final int LAYOUT_ADDEVACTIVITYQRCAMERA = 22;

  private static final int LAYOUT_ADDEVACTIVITYREADY = 23;

  private static final int LAYOUT_ADDEVACTIVITYREDCARD = 24;

  /**
   * Renaming a layout file changes its R.layout id name, its LAYOUT_NAMES string and its tag
   * string. All three must be edited together, or getDataBinder throws on the tag or getLayoutId
   * misses the name.
   */
  private static final int LAYOUT_ADDEVACTIVITYREDTEAUPDATAPFP = 25;

  private static final int LAYOUT_ADDEVACTIVITYREDTEAUPDATE = 26;

  private static final int LAYOUT_ADDEVACTIVITYRELAYCHECKLED = 27;

  private static final int LAYOUT_ADDEVACTIVITYRELAYCONNECTPFP = 28;

  private static final int LAYOUT_ADDEVACTIVITYRELAYQR = 29;

  private static final int LAYOUT_ADDEVACTIVITYRELAYROUTER = 30;

  private static final int LAYOUT_ADDEVACTIVITYRELAYROUTERINFO = 31;

  private static final int LAYOUT_ADDEVACTIVITYRESETDEVICE = 32;

  private static final int LAYOUT_ADDEVACTIVITYSEARCHFAILINFO = 33;

  private static final int LAYOUT_ADDEVACTIVITYSELTYPE = 34;

  private static final int LAYOUT_ADDEVACTIVITYSETTINGDEVICEQR = 35;

  private static final int LAYOUT_ADDEVACTIVITYMAINBLEDISCOVER = 36;

  private static final int LAYOUT_ADDEVACTIVITYDEVICEINFONAME = 37;

  /**
   * This layout is numbered last, yet it is the first entry put into the tables below; numbers and
   * insertion order are independent.
   */
  private static final int LAYOUT_ADDEVACTIVITYRELAYCONNECTBLE = 38;

  /**
   * The initial capacity of 38 gives one slot per layout number. The array grows if more entries
   * are added, so the figure only sizes the first allocation.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(38);

  /**
   * Holds each layout's file name, without folder or extension, keyed by the same R.layout id.
   * getLayoutId reads it to match tag strings, so each name must be spelled exactly as in the tags
   * checked by getDataBinder.
   */
  private static final SparseArray<String> LAYOUT_NAMES = new SparseArray<String>(38);

  static {
    // Each layout takes two puts with the same resource id, one per table. Put order does not
    // matter, because both sparse arrays keep their keys sorted by id.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.addev_activity_relay_connect_ble, LAYOUT_ADDEVACTIVITYRELAYCONNECTBLE);
    LAYOUT_NAMES.put(R.layout.addev_activity_relay_connect_ble, "addev_activity_relay_connect_ble");
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.addev_fragment_check_wifi, LAYOUT_ADDEVFRAGMENTCHECKWIFI);
    LAYOUT_NAMES.put(R.layout.addev_fragment_check_wifi, "addev_fragment_check_wifi");
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.addev_fragment_input_wifi, LAYOUT_ADDEVFRAGMENTINPUTWIFI);
    LAYOUT_NAMES.put(R.layout.addev_fragment_input_wifi, "addev_fragment_input_wifi");
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.addev_config_guide_title, LAYOUT_ADDEVCONFIGGUIDETITLE);
    LAYOUT_NAMES.put(R.layout.addev_config_guide_title, "addev_config_guide_title");
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.add_activity_relay_wifi_main, LAYOUT_ADDACTIVITYRELAYWIFIMAIN);
    LAYOUT_NAMES.put(R.layout.add_activity_relay_wifi_main, "add_activity_relay_wifi_main");
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.addev_activity_wifi_password, LAYOUT_ADDEVACTIVITYWIFIPASSWORD);
    LAYOUT_NAMES.put(R.layout.addev_activity_wifi_password, "addev_activity_wifi_password");
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_offline_wifi_password, LAYOUT_ACTIVITYOFFLINEWIFIPASSWORD);
    LAYOUT_NAMES.put(R.layout.activity_offline_wifi_password, "activity_offline_wifi_password");
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.addev_activity_relay_sellect_type, LAYOUT_ADDEVACTIVITYRELAYSELLECTTYPE);
    LAYOUT_NAMES.put(R.layout.addev_activity_relay_sellect_type, "addev_activity_relay_sellect_type");
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.add_fragment_relay_wifi_check, LAYOUT_ADDFRAGMENTRELAYWIFICHECK);
    LAYOUT_NAMES.put(R.layout.add_fragment_relay_wifi_check, "add_fragment_relay_wifi_check");
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.add_fragment_relay_wifi_input, LAYOUT_ADDFRAGMENTRELAYWIFIINPUT);
    LAYOUT_NAMES.put(R.layout.add_fragment_relay_wifi_input, "add_fragment_relay_wifi_input");
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.add_fragment_relay_wifi_list, LAYOUT_ADDFRAGMENTRELAYWIFILIST);
    LAYOUT_NAMES.put(R.layout.add_fragment_relay_wifi_list, "add_fragment_relay_wifi_list");
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.add_fragment_relay_wifi_return, LAYOUT_ADDFRAGMENTRELAYWIFIRETURN);
    LAYOUT_NAMES.put(R.layout.add_fragment_relay_wifi_return, "add_fragment_relay_wifi_return");
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.addev_activity_apn_info, LAYOUT_ADDEVACTIVITYAPNINFO);
    LAYOUT_NAMES.put(R.layout.addev_activity_apn_info, "addev_activity_apn_info");
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.addev_activity_apn_setting_qr, LAYOUT_ADDEVACTIVITYAPNSETTINGQR);
    LAYOUT_NAMES.put(R.layout.addev_activity_apn_setting_qr, "addev_activity_apn_setting_qr");
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.addev_activity_check_apn, LAYOUT_ADDEVACTIVITYCHECKAPN);
    LAYOUT_NAMES.put(R.layout.addev_activity_check_apn, "addev_activity_check_apn");
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.addev_activity_check_dev_wifi, LAYOUT_ADDEVACTIVITYCHECKDEVWIFI);
    LAYOUT_NAMES.put(R.layout.addev_activity_check_dev_wifi, "addev_activity_check_dev_wifi");
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.addev_activity_check_fail_info, LAYOUT_ADDEVACTIVITYCHECKFAILINFO);
    LAYOUT_NAMES.put(R.layout.addev_activity_check_fail_info, "addev_activity_check_fail_info");
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.addev_activity_check_dev_four, LAYOUT_ADDEVACTIVITYCHECKDEVFOUR);
    LAYOUT_NAMES.put(R.layout.addev_activity_check_dev_four, "addev_activity_check_dev_four");
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.addev_activity_connect_four, LAYOUT_ADDEVACTIVITYCONNECTFOUR);
    LAYOUT_NAMES.put(R.layout.addev_activity_connect_four, "addev_activity_connect_four");
    // Both puts of a pair must use the same R.layout constant. If they differ, getDataBinder still
    // binds the layout but getLayoutId never finds it.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.addev_activity_country_code_ble_test, LAYOUT_ADDEVACTIVITYCOUNTRYCODEBLETEST);
    LAYOUT_NAMES.put(R.layout.addev_activity_country_code_ble_test, "addev_activity_country_code_ble_test");
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.addev_activity_esim_switch_country, LAYOUT_ADDEVACTIVITYESIMSWITCHCOUNTRY);
    LAYOUT_NAMES.put(R.layout.addev_activity_esim_switch_country, "addev_activity_esim_switch_country");
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.addev_activity_guide_uid, LAYOUT_ADDEVACTIVITYGUIDEUID);
    LAYOUT_NAMES.put(R.layout.addev_activity_guide_uid, "addev_activity_guide_uid");
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.addev_activity_qr_camera, LAYOUT_ADDEVACTIVITYQRCAMERA);
    LAYOUT_NAMES.put(R.layout.addev_activity_qr_camera, "addev_activity_qr_camera");
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.addev_activity_ready, LAYOUT_ADDEVACTIVITYREADY);
    LAYOUT_NAMES.put(R.layout.addev_activity_ready, "addev_activity_ready");
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.addev_activity_redcard, LAYOUT_ADDEVACTIVITYREDCARD);
    LAYOUT_NAMES.put(R.layout.addev_activity_redcard, "addev_activity_redcard");
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.addev_activity_redtea_updata_pfp, LAYOUT_ADDEVACTIVITYREDTEAUPDATAPFP);
    LAYOUT_NAMES.put(R.layout.addev_activity_redtea_updata_pfp, "addev_activity_redtea_updata_pfp");
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.addev_activity_redtea_update, LAYOUT_ADDEVACTIVITYREDTEAUPDATE);
    LAYOUT_NAMES.put(R.layout.addev_activity_redtea_update, "addev_activity_redtea_update");
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.addev_activity_relay_check_led, LAYOUT_ADDEVACTIVITYRELAYCHECKLED);
    LAYOUT_NAMES.put(R.layout.addev_activity_relay_check_led, "addev_activity_relay_check_led");
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.addev_activity_relay_connect_pfp, LAYOUT_ADDEVACTIVITYRELAYCONNECTPFP);
    LAYOUT_NAMES.put(R.layout.addev_activity_relay_connect_pfp, "addev_activity_relay_connect_pfp");
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.addev_activity_relay_qr, LAYOUT_ADDEVACTIVITYRELAYQR);
    LAYOUT_NAMES.put(R.layout.addev_activity_relay_qr, "addev_activity_relay_qr");
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.addev_activity_relay_router, LAYOUT_ADDEVACTIVITYRELAYROUTER);
    LAYOUT_NAMES.put(R.layout.addev_activity_relay_router, "addev_activity_relay_router");
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.addev_activity_relay_router_info, LAYOUT_ADDEVACTIVITYRELAYROUTERINFO);
    LAYOUT_NAMES.put(R.layout.addev_activity_relay_router_info, "addev_activity_relay_router_info");
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.addev_activity_reset_device, LAYOUT_ADDEVACTIVITYRESETDEVICE);
    LAYOUT_NAMES.put(R.layout.addev_activity_reset_device, "addev_activity_reset_device");
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.addev_activity_search_fail_info, LAYOUT_ADDEVACTIVITYSEARCHFAILINFO);
    LAYOUT_NAMES.put(R.layout.addev_activity_search_fail_info, "addev_activity_search_fail_info");
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.addev_activity_sel_type, LAYOUT_ADDEVACTIVITYSELTYPE);
    LAYOUT_NAMES.put(R.layout.addev_activity_sel_type, "addev_activity_sel_type");
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.addev_activity_setting_device_qr, LAYOUT_ADDEVACTIVITYSETTINGDEVICEQR);
    LAYOUT_NAMES.put(R.layout.addev_activity_setting_device_qr, "addev_activity_setting_device_qr");
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.addev_activity_main_ble_discover, LAYOUT_ADDEVACTIVITYMAINBLEDISCOVER);
    LAYOUT_NAMES.put(R.layout.addev_activity_main_ble_discover, "addev_activity_main_ble_discover");
    // Last pair. The 38 layouts entered here match the 38 numbers and the 38 switch cases one to
    // one.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.addev_activity_device_info_name, LAYOUT_ADDEVACTIVITYDEVICEINFONAME);
    LAYOUT_NAMES.put(R.layout.addev_activity_device_info_name, "addev_activity_device_info_name");
  }

  /**
   * Builds the binding for a layout with a single root view. It returns null when layoutId is not
   * one of these 38. It throws when the id is known but the root view's tag is missing or names
   * another layout.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // A resource id absent from the table yields 0, for example a layout id of another module, and
    // falls through to the null at the end.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The root view's tag names the layout file the view was inflated from. It is read before
      // the switch, so a missing tag fails the same way for every known layout.
      final Object tag = view.getTag();
      if(tag == null) {
        // A known layout with an untagged root view is an error, not a null result. This path
        // throws a RuntimeException rather than the IllegalArgumentException used for a wrong tag.
        throw new RuntimeException("view must have a tag");
      }
      // Each case checks that the tag names the same layout as the resource id, then builds the
      // binding over the view. A tag for another layout, or with a suffix other than _0, throws
      // with the tag in the message. Case order follows no rule.
      switch(localizedLayoutId) {
        case  LAYOUT_ADDEVACTIVITYRELAYCONNECTBLE: {
          // The check is written as the literal's equals(tag), so a tag that is not a String never
          // matches and falls to the throw.
          if ("layout/addev_activity_relay_connect_ble_0".equals(tag)) {
            // Each call constructs a new binding over the given view; nothing here caches
            // bindings.
            return new com.eldania.uboxpro.databinding.AddevActivityRelayConnectBleBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for addev_activity_relay_connect_ble is invalid. Received: " + tag);
        }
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
            // The class name adds View to the layout name, so binding class names cannot be
            // derived mechanically from layout names.
            return new com.eldania.uboxpro.databinding.AddevConfigGuideTitleViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for addev_config_guide_title is invalid. Received: " + tag);
        }
        case  LAYOUT_ADDACTIVITYRELAYWIFIMAIN: {
          if ("layout/add_activity_relay_wifi_main_0".equals(tag)) {
            // The layout add_activity_relay_wifi_main binds to
            // ActivityAddRelayWifiMainBindingImpl, in a different package and with a different
            // word order.
            return new cn.sylato.ubox.databinding.ActivityAddRelayWifiMainBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for add_activity_relay_wifi_main is invalid. Received: " + tag);
        }
        case  LAYOUT_ADDEVACTIVITYWIFIPASSWORD: {
          if ("layout/addev_activity_wifi_password_0".equals(tag)) {
            // Same pattern: addev_activity_wifi_password leads to
            // ActivityAddWifiPasswordBindingImpl.
            return new cn.sylato.ubox.databinding.ActivityAddWifiPasswordBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for addev_activity_wifi_password is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYOFFLINEWIFIPASSWORD: {
          if ("layout/activity_offline_wifi_password_0".equals(tag)) {
            return new cn.sylato.ubox.databinding.ActivityOfflineWifiPasswordBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_offline_wifi_password is invalid. Received: " + tag);
        }
        case  LAYOUT_ADDEVACTIVITYRELAYSELLECTTYPE: {
          if ("layout/addev_activity_relay_sellect_type_0".equals(tag)) {
            // This is the fourth and last case built from cn.sylato.ubox.databinding, after those
            // for add_activity_relay_wifi_main, addev_activity_wifi_password and
            // activity_offline_wifi_password. Every other case uses the other package.
            return new cn.sylato.ubox.databinding.AddevActivityRelaySellectTypeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for addev_activity_relay_sellect_type is invalid. Received: " + tag);
        }
        case  LAYOUT_ADDFRAGMENTRELAYWIFICHECK: {
          if ("layout/add_fragment_relay_wifi_check_0".equals(tag)) {
            return new com.eldania.uboxpro.databinding.AddFragmentRelayWifiCheckBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for add_fragment_relay_wifi_check is invalid. Received: " + tag);
        }
        case  LAYOUT_ADDFRAGMENTRELAYWIFIINPUT: {
          if ("layout/add_fragment_relay_wifi_input_0".equals(tag)) {
            return new com.eldania.uboxpro.databinding.AddFragmentRelayWifiInputBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for add_fragment_relay_wifi_input is invalid. Received: " + tag);
        }
        case  LAYOUT_ADDFRAGMENTRELAYWIFILIST: {
          if ("layout/add_fragment_relay_wifi_list_0".equals(tag)) {
            return new com.eldania.uboxpro.databinding.AddFragmentRelayWifiListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for add_fragment_relay_wifi_list is invalid. Received: " + tag);
        }
        case  LAYOUT_ADDFRAGMENTRELAYWIFIRETURN: {
          if ("layout/add_fragment_relay_wifi_return_0".equals(tag)) {
            return new com.eldania.uboxpro.databinding.AddFragmentRelayWifiReturnBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for add_fragment_relay_wifi_return is invalid. Received: " + tag);
        }
        case  LAYOUT_ADDEVACTIVITYAPNINFO: {
          if ("layout/addev_activity_apn_info_0".equals(tag)) {
            // The class name carries an extra V before Binding, which the layout name
            // addev_activity_apn_info lacks.
            return new com.eldania.uboxpro.databinding.AddevActivityApnInfoVBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for addev_activity_apn_info is invalid. Received: " + tag);
        }
        case  LAYOUT_ADDEVACTIVITYAPNSETTINGQR: {
          if ("layout/addev_activity_apn_setting_qr_0".equals(tag)) {
            return new com.eldania.uboxpro.databinding.AddevActivityApnSettingQrBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for addev_activity_apn_setting_qr is invalid. Received: " + tag);
        }
        case  LAYOUT_ADDEVACTIVITYCHECKAPN: {
          if ("layout/addev_activity_check_apn_0".equals(tag)) {
            return new com.eldania.uboxpro.databinding.AddevActivityCheckApnBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for addev_activity_check_apn is invalid. Received: " + tag);
        }
        case  LAYOUT_ADDEVACTIVITYCHECKDEVWIFI: {
          if ("layout/addev_activity_check_dev_wifi_0".equals(tag)) {
            return new com.eldania.uboxpro.databinding.AddevActivityCheckDevWifiBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for addev_activity_check_dev_wifi is invalid. Received: " + tag);
        }
        case  LAYOUT_ADDEVACTIVITYCHECKFAILINFO: {
          if ("layout/addev_activity_check_fail_info_0".equals(tag)) {
            return new com.eldania.uboxpro.databinding.AddevActivityCheckFailInfoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for addev_activity_check_fail_info is invalid. Received: " + tag);
        }
        case  LAYOUT_ADDEVACTIVITYCHECKDEVFOUR: {
          if ("layout/addev_activity_check_dev_four_0".equals(tag)) {
            // The layout addev_activity_check_dev_four maps to AddevActivityCheckFourBindingImpl,
            // without the Dev part.
            return new com.eldania.uboxpro.databinding.AddevActivityCheckFourBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for addev_activity_check_dev_four is invalid. Received: " + tag);
        }
        case  LAYOUT_ADDEVACTIVITYCONNECTFOUR: {
          if ("layout/addev_activity_connect_four_0".equals(tag)) {
            return new com.eldania.uboxpro.databinding.AddevActivityConnectFourBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for addev_activity_connect_four is invalid. Received: " + tag);
        }
        case  LAYOUT_ADDEVACTIVITYCOUNTRYCODEBLETEST: {
          if ("layout/addev_activity_country_code_ble_test_0".equals(tag)) {
            return new com.eldania.uboxpro.databinding.AddevActivityCountryCodeBleTestBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for addev_activity_country_code_ble_test is invalid. Received: " + tag);
        }
        case  LAYOUT_ADDEVACTIVITYESIMSWITCHCOUNTRY: {
          if ("layout/addev_activity_esim_switch_country_0".equals(tag)) {
            return new com.eldania.uboxpro.databinding.AddevActivityEsimSwitchCountryBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for addev_activity_esim_switch_country is invalid. Received: " + tag);
        }
        case  LAYOUT_ADDEVACTIVITYGUIDEUID: {
          if ("layout/addev_activity_guide_uid_0".equals(tag)) {
            return new com.eldania.uboxpro.databinding.AddevActivityGuideUidBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for addev_activity_guide_uid is invalid. Received: " + tag);
        }
        case  LAYOUT_ADDEVACTIVITYQRCAMERA: {
          if ("layout/addev_activity_qr_camera_0".equals(tag)) {
            return new com.eldania.uboxpro.databinding.AddevActivityQrCameraBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for addev_activity_qr_camera is invalid. Received: " + tag);
        }
        case  LAYOUT_ADDEVACTIVITYREADY: {
          if ("layout/addev_activity_ready_0".equals(tag)) {
            return new com.eldania.uboxpro.databinding.AddevActivityReadyBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for addev_activity_ready is invalid. Received: " + tag);
        }
        case  LAYOUT_ADDEVACTIVITYREDCARD: {
          if ("layout/addev_activity_redcard_0".equals(tag)) {
            return new com.eldania.uboxpro.databinding.AddevActivityRedcardBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for addev_activity_redcard is invalid. Received: " + tag);
        }
        case  LAYOUT_ADDEVACTIVITYREDTEAUPDATAPFP: {
          if ("layout/addev_activity_redtea_updata_pfp_0".equals(tag)) {
            return new com.eldania.uboxpro.databinding.AddevActivityRedteaUpdataPfpBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for addev_activity_redtea_updata_pfp is invalid. Received: " + tag);
        }
        case  LAYOUT_ADDEVACTIVITYREDTEAUPDATE: {
          if ("layout/addev_activity_redtea_update_0".equals(tag)) {
            return new com.eldania.uboxpro.databinding.AddevActivityRedteaUpdateBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for addev_activity_redtea_update is invalid. Received: " + tag);
        }
        case  LAYOUT_ADDEVACTIVITYRELAYCHECKLED: {
          if ("layout/addev_activity_relay_check_led_0".equals(tag)) {
            return new com.eldania.uboxpro.databinding.AddevActivityRelayCheckLedBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for addev_activity_relay_check_led is invalid. Received: " + tag);
        }
        case  LAYOUT_ADDEVACTIVITYRELAYCONNECTPFP: {
          if ("layout/addev_activity_relay_connect_pfp_0".equals(tag)) {
            return new com.eldania.uboxpro.databinding.AddevActivityRelayConnectPfpBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for addev_activity_relay_connect_pfp is invalid. Received: " + tag);
        }
        case  LAYOUT_ADDEVACTIVITYRELAYQR: {
          if ("layout/addev_activity_relay_qr_0".equals(tag)) {
            return new com.eldania.uboxpro.databinding.AddevActivityRelayQrBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for addev_activity_relay_qr is invalid. Received: " + tag);
        }
        case  LAYOUT_ADDEVACTIVITYRELAYROUTER: {
          if ("layout/addev_activity_relay_router_0".equals(tag)) {
            return new com.eldania.uboxpro.databinding.AddevActivityRelayRouterBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for addev_activity_relay_router is invalid. Received: " + tag);
        }
        case  LAYOUT_ADDEVACTIVITYRELAYROUTERINFO: {
          if ("layout/addev_activity_relay_router_info_0".equals(tag)) {
            return new com.eldania.uboxpro.databinding.AddevActivityRelayRouterInfoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for addev_activity_relay_router_info is invalid. Received: " + tag);
        }
        case  LAYOUT_ADDEVACTIVITYRESETDEVICE: {
          if ("layout/addev_activity_reset_device_0".equals(tag)) {
            return new com.eldania.uboxpro.databinding.AddevActivityResetDeviceBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for addev_activity_reset_device is invalid. Received: " + tag);
        }
        case  LAYOUT_ADDEVACTIVITYSEARCHFAILINFO: {
          if ("layout/addev_activity_search_fail_info_0".equals(tag)) {
            return new com.eldania.uboxpro.databinding.AddevActivitySearchFailInfoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for addev_activity_search_fail_info is invalid. Received: " + tag);
        }
        case  LAYOUT_ADDEVACTIVITYSELTYPE: {
          if ("layout/addev_activity_sel_type_0".equals(tag)) {
            return new com.eldania.uboxpro.databinding.AddevActivitySelTypeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for addev_activity_sel_type is invalid. Received: " + tag);
        }
        case  LAYOUT_ADDEVACTIVITYSETTINGDEVICEQR: {
          if ("layout/addev_activity_setting_device_qr_0".equals(tag)) {
            return new com.eldania.uboxpro.databinding.AddevActivitySettingDeviceQrBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for addev_activity_setting_device_qr is invalid. Received: " + tag);
        }
        case  LAYOUT_ADDEVACTIVITYMAINBLEDISCOVER: {
          if ("layout/addev_activity_main_ble_discover_0".equals(tag)) {
            // The layout addev_activity_main_ble_discover maps to AddevMainBleDiscoverBindingImpl,
            // dropping Activity.
            return new com.eldania.uboxpro.databinding.AddevMainBleDiscoverBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for addev_activity_main_ble_discover is invalid. Received: " + tag);
        }
        case  LAYOUT_ADDEVACTIVITYDEVICEINFONAME: {
          if ("layout/addev_activity_device_info_name_0".equals(tag)) {
            return new com.eldania.uboxpro.databinding.AddevActivityDeviceInfoNameBindingImpl(component, view);
          }
          // A new case can go anywhere in the switch. Two cases with the same number would not
          // compile, which catches a reused layout number.
          throw new IllegalArgumentException("The tag for addev_activity_device_info_name is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the resource id is absent from the table. Every number from 1 to 38 has a
    // case, so a known id always returns a binding or throws inside the switch.
    return null;
  }

  /**
   * The multi-root variant returns null for every layout, so none of these layouts can be bound
   * from an array of root views.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    return null;
  }

  /**
   * Reverse lookup from a tag string to its R.layout id. It returns 0 when the tag is malformed or
   * names no layout here.
   */
  @Override
  public int getLayoutId(String tag) {
    // Rejects null and anything not shaped like layout/<name>_0 before cutting. The prefix ends
    // with a slash and the suffix starts with an underscore, so they cannot overlap. Any tag that
    // passes therefore has at least 9 characters, and the substring below stays in range.
    if (tag == null || !tag.startsWith("layout/") || !tag.endsWith("_0")) {
      return 0;
    }
    // Strips the 7-character prefix and the 2-character suffix. For example,
    // "layout/addev_activity_ready_0" has 29 characters and becomes substring(7, 27),
    // "addev_activity_ready". The tag "layout/_0" gives an empty name, which matches nothing.
    String name = tag.substring("layout/".length(), tag.length() - 2);
    // A linear scan over the keys in id order, comparing names. Because it iterates the lookup
    // table's keys, a layout counts only if it is in both tables.
    for (int i = 0; i < INTERNAL_LAYOUT_ID_LOOKUP.size(); i++) {
      int layoutId = INTERNAL_LAYOUT_ID_LOOKUP.keyAt(i);
      // LAYOUT_NAMES.get returns null for an id it lacks, and equals(null) is false, so such an
      // entry is skipped rather than throwing.
      if (name.equals(LAYOUT_NAMES.get(layoutId))) {
        return layoutId;
      }
    }
    // No layout has that name, so this returns 0, the same value used for a malformed tag.
    return 0;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Gives no names for data binding variable ids; every id maps to null.
    return null;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Declares no other mappers to merge with this one, returning a new empty list on each call.
    return new ArrayList<DataBinderMapper>(0);
  }
}
