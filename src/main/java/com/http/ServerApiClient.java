package com.http;

import com.sylato.serverapi.ApiService;
import com.sylato.serverapi.ApiServiceBase;

/**
 * Entry to the cloud API. The server's address is a setting: the system property
 * "cloud.server.url" (or the environment variable CLOUD_SERVER_URL) gives it at start, and
 * setServiceApiUrl replaces it with the address the server names at login.
 */
public class ServerApiClient {
    /**
     * Makes the current address (the one set last, else the configured one) the one later calls
     * use, even if the configuration changes afterwards.
     */
    public static void initServerApiCompanion() {
        String url = ApiServiceBase.Companion.getGlobalBaseApi();
        if (url != null) {
            ApiServiceBase.Companion.setGlobalBaseApi(url);
        }
    }

    /**
     * The configured cloud server address, or null when none is set.
     */
    public static String configuredServerUrl() {
        return ApiServiceBase.configuredBaseApi();
    }

    public static ApiService getApiService() {
        return ApiService.Companion.getDefaultOne();
    }

    /**
     * Points the API at another server address (the api_dn the login reply names). An empty
     * address leaves the current one.
     */
    public static void setServiceApiUrl(String url) {
        if (url != null && !url.isEmpty()) {
            ApiServiceBase.Companion.setGlobalBaseApi(url);
        }
    }

    /**
     * The region every later call names.
     */
    public static void setServiceApiRegionCode(String regionCode) {
        ApiServiceBase.Companion.setRegionCode(regionCode);
    }
}
