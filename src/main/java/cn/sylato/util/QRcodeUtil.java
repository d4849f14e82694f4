/*
 * Reads scanned QR text for device setup and share or login links. Most methods first remove
 * spaces and line breaks and split on ':'. They then classify the code by its number of fields and
 * whether the first field is "UBIA". The forms handled are: a bare first field of 20 letters or
 * digits, optionally followed by more fields; "UBIA:1:<deviceId>:..." and "UBIA:2:<SN>"; and text
 * starting "89", which is treated as a SIM CCID and not as a device. Parsing errors are caught,
 * and each method then returns its default.
 */
package cn.sylato.util;

import android.net.Uri;
import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.RegexUtils;

public class QRcodeUtil {

    private static final String TAG = "QRcodeUtil";

    /**
     * QRCODE_SIM_MODE_INSERT 1 需要插卡
     * QRCODE_SIM_MODE_NO_INSERT 2 不需要插卡
     * QRCODE_SIM_MODE_NO_SURE 3 不确定
     * QRCODE_SIM_MODE_REGION_DIFF 4 地区不同
     */
    public static final int QRCODE_SIM_MODE_INSERT = 1;
    public static final int QRCODE_SIM_MODE_NO_INSERT = 2;
    public static final int QRCODE_SIM_MODE_NO_SURE = 3;
    public static final int QRCODE_SIM_MODE_REGION_DIFF = 4;

    /**
     * Returns a device id or SN from the code, or null when none can be taken.
     */
    public static String getResultByDeviceidOrSN(String qrcode) {
        try {
            LogUtils.iTag(TAG, "getResultByDeviceidOrSN qrcode " + qrcode);
            if (!TextUtils.isEmpty(qrcode)) {
                qrcode = qrcode.replace(" ", "");
                qrcode = StringUtils.replaceNewLine(qrcode);
                if (!TextUtils.isEmpty(qrcode)) {
                    // The CCID test runs before splitting, so any code starting "89" yields null.
                    if (isCCID(qrcode)) {
                        return null;
                    }
                    String[] split = qrcode.split(":");
                    // With more than five fields, the first field is accepted when it has at least
                    // 20 characters. This is looser than the exact-20 rule in the branch below.
                    if (split.length > 5) {
                        String deviceIdStr = split[0];
                        if (deviceIdStr != null && deviceIdStr.length() >= 20) {
                            return deviceIdStr;
                        } else {
                            return null;
                        }
                    } else if (split[0].length() == 20 && RegexUtils.isMatch("[a-zA-Z0-9]+", split[0])) {
                        return split[0];
                    } else if ("UBIA".equals(split[0])) {
                        // split[2] is read without a length check. "UBIA:1" therefore throws, the
                        // exception is caught below, and the method returns null.
                        String str = split[2];
                        // Kind 1 needs a 20-character id, and kind 2 needs a value that passes
                        // isSN. Any other kind returns null.
                        if ("1".equals(split[1])) {
                            LogUtils.iTag(TAG, "Deviceid " + str);
                            if (str == null || str.length() != 20)
                                return null;
                        } else if ("2".equals(split[1])) {
                            LogUtils.iTag(TAG, " SN=" + str);
                            if (!isSN(str))
                                return null;
                        } else {
                            return null;
                        }
                        return str;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * True only for at least three fields in the form UBIA:2:<value> where the value passes isSN.
     */
    public static boolean getResultIsSN(String qrcode) {
        try {
            LogUtils.iTag(TAG, "getResultByDeviceidOrSN qrcode " + qrcode);
            if (!TextUtils.isEmpty(qrcode)) {
                qrcode = qrcode.replace(" ", "");
                qrcode = StringUtils.replaceNewLine(qrcode);
                if (!TextUtils.isEmpty(qrcode)) {
                    String[] split = qrcode.split(":");
                    if (split.length >= 3) {
                        if ("UBIA".equals(split[0])) {
                            if ("2".equals(split[1]) && isSN(split[2])) {
                                return true;
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * An SN is any text longer than 18 characters that contains '-'. For example, a 19-character
     * string with one hyphen qualifies.
     */
    public static boolean isSN(String string) {
        if (!TextUtils.isEmpty(string) && string.length() > 18 && string.contains("-")) {
            return true;
        }
        return false;
    }

    /**
     * Needs more than two characters, so "89" alone is not a CCID but "890" is.
     */
    public static boolean isCCID(String string) {
        if (!TextUtils.isEmpty(string) && string.length() > 2) {
            String mccString = string.substring(0, 2);
            if ("89".equals(mccString)) {
                return true;
            }
        }
        return false;
    }


    /**
     * 连接方式
     *
     * @param qrcode
     * @return true 表示使用4G
     */
    public static boolean is4G(String qrcode) {
        // Returns true for three shapes. The first is five fields "UBIA:1:<id>:M:<x>". The second
        // is five fields whose first field is 20 characters long and is not "UBIA". The third is
        // six fields whose first field is 20 characters long. Every other shape, including CCIDs,
        // returns false.
        try {
            LogUtils.iTag(TAG, "is4G qrcode " + qrcode);
            boolean ret = false;
            if (!TextUtils.isEmpty(qrcode)) {
                qrcode = qrcode.replace(" ", "");
                qrcode = StringUtils.replaceNewLine(qrcode);
                if (!TextUtils.isEmpty(qrcode)) {
                    //先判断是否是CCID，如果是，直接返回false
                    if (isCCID(qrcode)) {//89开头的全部为SIM卡
                        return false;
                    }
                    //再判断长度等于20，才是4G设备
                    String[] split = qrcode.split(":");
                    if (split.length == 5) {
                        String prefix = split[0];
                        if ("UBIA".equals(prefix)) {
                            if ("1".equals(split[1]) && "M".equals(split[3])) {//smat网络-4G
                                ret = true;
                            }
                        } else {
                            String deviceIdStr = split[0];
                            if (deviceIdStr != null && deviceIdStr.length() == 20) {
                                ret = true;
                            }
                        }
                    }
                    if (split.length == 6) {
                        String deviceIdStr = split[0];
                        if (deviceIdStr != null && deviceIdStr.length() == 20) {
                            ret = true;
                        }
                    }
                }
            }
            return ret;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * 判断是否需要录入APN
     *
     * @param qrcode
     * @return True：需要录入APN
     */
    public static boolean isAPN(String qrcode) {
        // Defaults to true, so empty input and unmatched shapes ask for an APN. Only a non-UBIA
        // code with five fields, or a non-UBIA code with six fields ending exactly in "A", returns
        // false. An exception returns false.
        try {
            LogUtils.iTag(TAG, "isAPN  " + qrcode);
            boolean ret = true;
            if (!TextUtils.isEmpty(qrcode)) {
                qrcode = qrcode.replace(" ", "");
                qrcode = StringUtils.replaceNewLine(qrcode);
                if (!TextUtils.isEmpty(qrcode)) {

                    String[] split = qrcode.split(":");
                    if (split.length == 5) {
                        String prefix = split[0];
                        if (!"UBIA".equals(prefix)) {
                            ret = false;//无需显示APN
                        }
                    }

                    if (split.length == 6) {
                        String prefix = split[0];
                        if (!"UBIA".equals(prefix)) {
                            if (split[5].equals("A")) {//说明不是B卡
                                ret = false;//无需显示APN
                            }

                        }
                    }
                }
            }
            return ret;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }


    /**
     * 判断是否为不以UBIA开头的老QR码
     *
     * @param qrcode
     */
    public static boolean isOldQR(String qrcode) {
        // Empty input returns false. Any other input starts as true, even input such as "  " that
        // becomes empty after stripping. The result becomes false only when there are at least two
        // fields and the first one is "UBIA".
        try {
            LogUtils.eTag(TAG, "isOldQR qrcode " + qrcode);
            boolean ret = false;
            if (!TextUtils.isEmpty(qrcode)) {
                qrcode = qrcode.replace(" ", "");
                qrcode = StringUtils.replaceNewLine(qrcode);
                ret = true;
                if (!TextUtils.isEmpty(qrcode)) {
                    String[] split = qrcode.split(":");
                    if (split.length > 1) {
                        String prefix = split[0];
                        if ("UBIA".equals(prefix)) {//NO SIM mode
                            ret = false;
                        } else {
                            ret = true;
                        }
                    } else {
                        ret = true;
                    }
                }
            }
            return ret;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * 根据二维码获取实际可使用的卡槽，列表进去设备设置使用
     * 无法判断时返回0
     *
     * @param qrcode
     */
    public static int getSimModeByQrcode(String qrcode) {
        // The only results are 0, QRCODE_SIM_MODE_INSERT and QRCODE_SIM_MODE_NO_INSERT. CCIDs and
        // codes with more than five fields give 0. A leading 20-character alphanumeric id gives
        // INSERT.
        try {
            LogUtils.iTag(TAG, "getSimModeByQrcode qrcode " + qrcode);
            if (!TextUtils.isEmpty(qrcode)) {
                qrcode = qrcode.replace(" ", "");
                qrcode = StringUtils.replaceNewLine(qrcode);
                if (!TextUtils.isEmpty(qrcode)) {
                    //先判断是否是CCID，如果是，直接返回0
                    if (isCCID(qrcode)) {//89开头的全部为SIM卡
                        return 0;
                    }
                    String[] splitArr = qrcode.split(":");
                    if (splitArr.length > 5) {
                        return 0;

                    } else if (splitArr[0].length() == 20 && RegexUtils.isMatch("[a-zA-Z0-9]+", splitArr[0])) {
                        return QRCODE_SIM_MODE_INSERT;
                    } else if ("UBIA".equals(splitArr[0])) {//说明是新QR卡
                        if ("1".equals(splitArr[1])) { //说明是ID 智能网络
                            // The fifth field picks the mode for UBIA:1 codes marked M. For
                            // example, "UBIA:1:<id>:M:5" gives NO_INSERT, "UBIA:1:<id>:M:15" gives
                            // INSERT, and 0, 21 or a non-number gives 0.
                            if ("M".equals(splitArr[3])) {//必须为四G才有所谓的是否需要插卡
                                try {
                                    int simGroup = Integer.parseInt(splitArr[4]);
                                    if (simGroup >= 1 && simGroup <= 10) {
                                        return QRCODE_SIM_MODE_NO_INSERT;
                                    } else if (simGroup >= 11 && simGroup <= 20) {
                                        return QRCODE_SIM_MODE_INSERT;
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        } else if ("2".equals(splitArr[1])) {//说明是SN传输
                            //无需判断

                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    /**
     * 扫描结果中获取share_id
     *
     * @param barCodeUrl
     */
    public static String getScanesultBarCodeId(String barCodeUrl) {
        // Only strings starting with "http" (which includes "https") are parsed. The share_id
        // query value is returned, and a missing or empty value gives null.
        String barCode = null;
        try {
            if (barCodeUrl != null) {
                if (barCodeUrl.startsWith("http")) {
                    Uri uri = Uri.parse(barCodeUrl);
                    if (uri != null) {
                        String barcode = uri.getQueryParameter("share_id");
                        if (!TextUtils.isEmpty(barcode)) {
                            barCode = barcode;
                        }
                    }

                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return barCode;
    }

    /**
     * Works the same way as getScanesultBarCodeId but reads the login_node query parameter.
     */
    public static String getScanesultLoginNode(String scankqrcode) {
        String loginNode = null;
        try {
            if (scankqrcode != null) {
                if (scankqrcode.startsWith("http")) {
                    Uri uri = Uri.parse(scankqrcode);
                    if (uri != null) {
                        String loginNodeID = uri.getQueryParameter("login_node");
                        if (!TextUtils.isEmpty(loginNodeID)) {
                            loginNode = loginNodeID;
                        }
                    }

                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return loginNode;
    }

}
