package cn.sylato.constant;

/**
 * Names and addresses the home pages share.
 */
public class HomeConstant {
    /** Class of the home page, for closing every page above it. */
    public static final String ACTICITY_FULL_NAME_HOME = "cn.sylato.home.activity.MainActivity";
    /** Page with the firmware update video; the help site's address is not part of this code. */
    public static final String URL_OTA_VIDEO = "https://help.example.com/ota-video";
    public static final String URL_OTA_VIDEO_ZH = "https://help.example.com/zh/ota-video";
}
