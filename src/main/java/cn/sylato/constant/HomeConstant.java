package cn.sylato.constant;

import com.http.ServerApiClient;

/**
 * Names and addresses the home pages share.
 */
public class HomeConstant {
    /** Class of the home page, for closing every page above it. */
    public static final String ACTICITY_FULL_NAME_HOME = "cn.sylato.home.activity.MainActivity";
    /** Help page with the firmware update video, on the configured cloud server. */
    public static final String URL_OTA_VIDEO = serverUrl() + "/help/ota-video";
    public static final String URL_OTA_VIDEO_ZH = serverUrl() + "/help/zh/ota-video";

    private static String serverUrl() {
        String url = ServerApiClient.configuredServerUrl();
        return url == null ? "" : url;
    }
}
