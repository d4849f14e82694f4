// Stand-in for the AMap search SDK (com.amap.api:search, not served here):
// a search failure with its code.
package com.amap.api.services.core;

public class AMapException extends Exception {
    public static final int CODE_AMAP_SUCCESS = 1000;
    static final int CODE_AMAP_CLIENT_UNKNOWHOST_EXCEPTION = 1804;

    private final int errorCode;

    public AMapException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
