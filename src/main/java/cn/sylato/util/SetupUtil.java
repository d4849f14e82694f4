/*
 * Helpers for the add-device flow: they classify numeric result codes into a fail set and a
 * timeout set, order child-device UIDs by slot, judge scanned QR-code text, turn codes into log
 * messages and report a failed add to the server. The two code sets are the shared state.
 * getAddDeviceResultErrorCodes merges both sets, while isUpdateLogCodeInFail tests against the
 * timeout set only. mapToObject and objectToMap copy AddDevFailBean fields to and from a string
 * map by reflection. updateBeanLog builds its request parameters from the bean's getters and hands
 * them to NewApiHttpClient.
 */
package cn.sylato.util;

import android.text.TextUtils;

import cn.sylato.bean.AddDevFailBean;
import cn.sylato.bean.DeviceListJsonV2Bean;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.RegexUtils;
import com.http.NewApiHttpClient;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SetupUtil {


    /**
     * Codes counted as outright failures. The HashSet gives constant-time lookup and drops
     * duplicates, and the listing order carries no meaning.
     */
    private static final Set<Integer> FOR_FAIL_ERROR = new HashSet<>(Arrays.asList(
            802,
            803,
            809,
            717,
            805,
            811,
            815,
            608,
            716,
            702,
            707,
            713,
            712,
            714,
            704,
            705,
            703,
            715,
            741,
            742,
            743,
            744,
            745,
            746,
            747,
            748,
            749,
            751,
            925,
            926,
            902,
            605,
            927,
            606,
            607,
            922,
            923,
            602,
            603,
            609,
            710,
            711,
            812,
            813,
            816,
            610,
            761,
            762
    ));

    /**
     * Codes counted as timeouts. isUpdateLogCodeInFail treats any nonzero code outside this set as
     * a failure, whether or not it appears in FOR_FAIL_ERROR.
     */
    private static final Set<Integer> FOR_TIMEOUT_ERROR = new HashSet<>(Arrays.asList(
            601,
            701,
            604,
            903,

            501,
            502,

            722,
            724,
            810,
            806,
            924,
            901,
            723,
            814,
            721
    ));

    /**
     * 返回所有添加设备错误码（已排序，不可修改）
     *
     * @return 错误码
     */
    public static List<Integer> getAddDeviceResultErrorCodes() {

        // Merging through a set keeps a code found in both sets only once before the ascending
        // sort.
        Set<Integer> set = new HashSet<>(FOR_FAIL_ERROR);
        set.addAll(FOR_TIMEOUT_ERROR);
        List<Integer> result = new ArrayList<>(set);
        Collections.sort(result);
        // The wrapper makes add, set or remove on the returned list throw
        // UnsupportedOperationException.
        return Collections.unmodifiableList(result);
    }

    /**
     * 获取子UID列表
     *
     * @param childList 子设备列表
     * @return 按slot排序的子设备UID列表
     */
    public static List<String> getChildCameraUidsList(List<DeviceListJsonV2Bean.DataBean.ZjChildDevices> childList) {
        List<String> uids = new ArrayList<>();
        // Null or empty input yields a new empty, mutable list rather than null.
        if (childList == null || childList.size() <= 0) {
            return uids;
        }
        // Scanning slot by slot orders the output by slots 0 to 4, and children sharing a slot
        // stay in list order. Each of the five passes walks the whole list.
        for (int j = 0; j < 5; j++) {
            for (DeviceListJsonV2Bean.DataBean.ZjChildDevices child : childList) {
                if (child != null && child.getSlot() == j) {
                    uids.add(child.getDevice_uid());
                }
            }
        }
        // A second pass is made only when fewer UIDs were collected than entries exist. It appends
        // children whose slot is below 0 or above 4, in list order. Example: slots [2, 7, 0] give
        // the slot 0 and slot 2 UIDs first, then the slot 7 one. Null entries also make the counts
        // differ and are skipped here.
        if (childList.size() > uids.size()) {
            //将未知的Slot的UID加到列表中
            for (DeviceListJsonV2Bean.DataBean.ZjChildDevices child : childList) {
                if (child == null) {
                    continue;
                }
                if (child.getSlot() <= -1 || child.getSlot() > 4) {
                    uids.add(child.getDevice_uid());
                }
            }
        }
        return uids;
    }

    /**
     * 根据字段校验二维码数据的合法性，返回二维码模式
     *
     * @param array    二维码数据
     * @param original 扫描出来的二维码 数据
     * @return 返回二维码模式
     */
    public static int getQrcodeMode(String[] array, String original) {
        // The mode depends first on how many fields the array has, then on its first field.
        if (array != null) {
            if (array.length >= 3) {
                // Three or more fields with a first field equal to the marker literal select the
                // new mode. Otherwise a first field of exactly 20 letters or digits selects the
                // old mode, and anything else falls through to invalid.
                if (array[0].equals("UBIA")) {
                    return QRCODE_MODE_NEW;//"UBIA";新模式的二维码
                } else if (array[0].length() == 20 && RegexUtils.isMatch("[a-zA-Z0-9]+", array[0])) {
                    return QRCODE_MODE_OLD;//老模式的二维码
                }
                //其他模式的二维码
            } else {
                // With fewer than three fields, the length test is on the first field but the
                // character test is on the whole original text. RegexUtils.isMatch matches the
                // entire string, so any separator in original gives the invalid mode.
                if (array[0].length() == 20 && RegexUtils.isMatch("[a-zA-Z0-9]+", original)) {
                    return QRCODE_MODE_WIFI;//wifi模式的二维码，
                }
                //其他模式的二维码
            }
        }
        return QRCODE_MODE_INVALITE;
    }

    //    server error code
    public static int getUpLogServerFormatCode(int code) {
        // Maps a server code to the code used in upload logs: 10019 becomes 30019, 30011 becomes
        // 803, and every other code, 30012 included, passes through unchanged.
        switch (code) {//其他码段
            case 10019:
                return 30019;//app与此设备不兼容
            case 30011:
                return 803;//设备未复位
            case 30012:
                return code;//家庭地址信息错误
            default:
                return code;
        }
    }


    public static String getUpdateLogCodeMsg(int code) {
        String msg = "";
        // Codes not listed fall through the switch and return the empty string rather than null.
        // 10019 and 30019 share one message.
        switch (code) {
            case 802:
                msg = "连接P4P错误：-2004";
                break;
            case 803:
                msg = "连接P4P密码错误：设备未复位";
                break;
            case 806:
                msg = "连接P4P错误：-2013";
                break;
            case 815:
                msg = "设备断开连接：6";
                break;
            case 10015:
                msg = "账号已在其他设备登录";
                break;
            case 30019:
            case 10019:
                msg = "app与此设备不兼容";
                break;
            case 30012:
                msg = "家庭地址信息错误";
                break;
            case 722:
                msg = "4G蓝牙数据发送数据给设备失败";
                break;
            case 721:
                msg = "4G蓝牙连接初始化失败";
                break;
            case 724:
                msg = "4G蓝牙获取设备信息失败";
                break;
            case 723:
                msg = "位置与蓝牙的权限或服务未开启";
                break;
            case 809:
                msg = "连接P4P错误：-2006,-2007";
                break;
            case 805:
                msg = "连接P4P错误：-2003";
                break;
        }
        return msg;
    }

    /**
     * 判断设备Uid是否一致（较长的包含较短的即视为一致）
     */
    public static boolean isSameDeviceUid(String uid1,String uid2){
        // A null or empty UID never matches, not even another empty one.
        if (TextUtils.isEmpty(uid1) || TextUtils.isEmpty(uid2)){
            return false;
        }
        // Containment is tested from the longer string toward the shorter, so argument order does
        // not matter. Example: a 20-character uid1 and a uid2 made of its last 15 characters
        // match. Equal lengths take the else branch, where containment means equality.
        if (uid1.length()>uid2.length()) {
            return uid1.contains(uid2);
        }  else {
            return uid2.contains(uid1);
        }
    }


    public static boolean isUpdateLogCodeInFail(int code) {

        // 0 counts as success. Otherwise timeout codes return false, and all other codes return
        // true, including codes in neither set.
        if (code == 0) {
            return false;
        } else {
            return !FOR_TIMEOUT_ERROR.contains(code);
        }
    }


    public static AddDevFailBean mapToObject(HashMap<String, String> map) {
        try {
            AddDevFailBean obj = new AddDevFailBean();
            Class<?> clazz = AddDevFailBean.class;

            // getDeclaredFields lists only fields declared on AddDevFailBean itself. Each field
            // whose name is a map key gets that string, keys without a field are ignored, and
            // fields without a key keep their defaults. Any exception, such as one from a null
            // map, is caught and ends in a null return.
            for (Field field : clazz.getDeclaredFields()) {
                field.setAccessible(true); // 设置字段可访问
                String value = map.get(field.getName());
                if (value != null) {
                    field.set(obj, value); // 设置字段值
                }
            }
            return obj;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


    public static HashMap<String, String> objectToMap(AddDevFailBean obj) {
        try {

            HashMap<String, String> map = new HashMap<>();
            // This uses the runtime class, so only fields declared on that class are read.
            // Null-valued fields are left out of the map, and a null obj ends in the catch and a
            // null return.
            Class<?> clazz = obj.getClass();
            for (Field field : clazz.getDeclaredFields()) {
                field.setAccessible(true); // 设置字段可访问
                Object value = field.get(obj);
                if (value != null) {
                    map.put(field.getName(), value.toString());
                }
            }
            return map;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


    //上报添加设备失败情况
    public static void updateBeanLog(AddDevFailBean addDevFailBean) {
        try {
            // The time entry is stamped when the report is sent, and err_scope_e is added only
            // when it is non-empty.
            HashMap<String, String> params = new HashMap<>();
            params.put("uid", addDevFailBean.getUid());
            params.put("err_code", addDevFailBean.getErr_code());
            params.put("err_desc", addDevFailBean.getErr_desc());
            params.put("net_type_e", addDevFailBean.getNet_type_e());
            params.put("temp_token", addDevFailBean.getTemp_token());
            params.put("time", DateUtil.formatToNormalStyle(System.currentTimeMillis()));
            params.put("extra_info", addDevFailBean.getExtra_info());
            if (!TextUtils.isEmpty(addDevFailBean.getErr_scope_e())) {
                params.put("err_scope_e", addDevFailBean.getErr_scope_e());
            }
            //事务id，此事务唯一标识
            params.put("op_id", addDevFailBean.getTrack_id());
            //事件名称（标签）
            params.put("_e", "add_dev_fail");
            //发送埋点
            NewApiHttpClient.getInstance().updateLog(params);
            // This is logged only after updateLog returns without throwing. Any exception,
            // including one from a null bean, is printed and swallowed, so the caller gets no
            // failure signal.
            LogUtils.dTag("updateBeanLog", "uid==" + addDevFailBean.getUid() + ",Err_code=" +
                    addDevFailBean.getErr_code() + ",Err_desc=" + addDevFailBean.getErr_desc());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Return values of getQrcodeMode. INVALITE is the fallback for anything not recognised.
     */
    public static final int QRCODE_MODE_OLD = 1;
    public static final int QRCODE_MODE_NEW = 2;
    public static final int QRCODE_MODE_WIFI = 3;
    public static final int QRCODE_MODE_INVALITE = -1;
}
