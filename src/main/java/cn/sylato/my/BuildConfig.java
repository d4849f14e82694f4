package cn.sylato.my;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "cn.sylato.my";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "XegaPro";
  public static final int APPID = 22;
  public static final String APPNAME = "xegapro";
  public static final String OSSBUCKET = "xegapro";
  public static final String OSSICONBUCKET = "icamplusphoto-us";
  public static final String GOOGLE_MAPS_API_KEY = "YOUR_GOOGLE_MAPS_API_KEY";
  public static final String MIPUSHID = "YOUR_MIPUSH_ID";
  public static final String MIPUSHKEY = "YOUR_MIPUSH_KEY";
  public static final String HUAWEI_APPID = "YOUR_HUAWEI_APPID";
  public static final String OPPOAPPKEY = "YOUR_OPPO_APP_KEY";
  public static final String OPPOSECRET = "YOUR_OPPO_SECRET";
  public static final String QT_KEY = "YOUR_QT_KEY";
  public static final String FACEUSERKEY = "YOUR_FACE_USER_KEY";
  public static final String FACESECRET = "YOUR_FACE_SECRET";
  public static final String Kefu_groupid = "YOUR_KEFU_GROUP_ID";
  public static final String Kefu_channel_en = "5";
  public static final String Kefu_channel_cn = "6";
  public static final String Kefu_typeid = "YOUR_KEFU_TYPE_ID";
  public static final String WeiXinAPPID = "YOUR_WEIXIN_APPID";
  public static final String AMAPS_API_KEY = "YOUR_AMAPS_API_KEY";
  public static final boolean bAlowercaseletter = false;
  public static final boolean bAnuppercaseletter = false;
  public static final boolean bAnumber = false;
  public static final boolean b8characters = true;
}
