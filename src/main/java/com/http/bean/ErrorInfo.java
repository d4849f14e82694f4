/*
 * Holds one recorded request failure as a set of string, time and count fields that are filled
 * through a fluent Builder. The Builder's values are copied into a new ErrorInfo when build()
 * runs, and none of them can change afterwards except the retry count. toJson() writes the fields
 * as a flat org.json object string. fromJson() reads the same keys back through a Builder, so the
 * two methods must keep their key names in step.
 */
package com.http.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field is a String, long or int with no transient marker, so all of them take part in
 * default Java serialization.
 */
public class ErrorInfo implements Serializable {
    private String url;               // API 完整URL
    private String apiPath;           // API 路径部分（不包含域名）
    private String errorType;         // 错误类型
    private String errorCode;         // 错误代码 (HTTP状态码或系统错误码)
    private String errorMessage;      // 错误消息
    private String exceptionClass;    // 异常类名称（如果有）
    private long timestamp;           // 错误发生时间戳
    private int retryCount;           // 重试次数

    /**
     * Strings left unset stay null. The exception class defaults to an empty string and the retry
     * count to zero. Each setter returns the same Builder so calls can be chained.
     */
    public static class Builder {
        private String url;
        private String apiPath;
        private String errorType;
        private String errorCode;
        private String errorMessage;
        private String exceptionClass = "";
        /**
         * The default time is taken when the Builder is created, not when build() runs, so a
         * Builder held for a while stamps the earlier moment.
         */
        private long timestamp = System.currentTimeMillis();
        private int retryCount = 0;

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setApiPath(String apiPath) {
            this.apiPath = apiPath;
            return this;
        }

        public Builder setErrorType(String errorType) {
            this.errorType = errorType;
            return this;
        }

        public Builder setErrorCode(String errorCode) {
            this.errorCode = errorCode;
            return this;
        }

        public Builder setErrorMessage(String errorMessage) {
            this.errorMessage = errorMessage;
            return this;
        }

        public Builder setExceptionClass(String exceptionClass) {
            this.exceptionClass = exceptionClass;
            return this;
        }

        public Builder setTimestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public Builder setRetryCount(int retryCount) {
            this.retryCount = retryCount;
            return this;
        }

        /**
         * Each call makes a fresh ErrorInfo from the Builder's current values, so one Builder can
         * produce several independent objects.
         */
        public ErrorInfo build() {
            return new ErrorInfo(this);
        }
    }

    /**
     * Private, so instances come only from the Builder; every field is copied one by one.
     */
    private ErrorInfo(Builder builder) {
        this.url = builder.url;
        this.apiPath = builder.apiPath;
        this.errorType = builder.errorType;
        this.errorCode = builder.errorCode;
        this.errorMessage = builder.errorMessage;
        this.exceptionClass = builder.exceptionClass;
        this.timestamp = builder.timestamp;
        this.retryCount = builder.retryCount;
    }

    /**
     * In org.json, putting a null value leaves that key out, so an unset url or errorMessage is
     * simply missing from the output. If a put throws, the stack trace is printed and the keys
     * written so far are returned.
     */
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("url", url);
            json.put("apiPath", apiPath);
            json.put("errorType", errorType);
            json.put("errorCode", errorCode);
            json.put("errorMessage", errorMessage);
            json.put("exceptionClass", exceptionClass);
            json.put("timestamp", timestamp);
            json.put("retryCount", retryCount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * optString gives an empty string for a missing key, and optLong and optInt give zero. So an
     * object whose errorCode was null comes back with errorCode "" rather than null. Text that is
     * not a JSON object makes this method return null.
     */
    public static ErrorInfo fromJson(String jsonStr) {
        try {
            JSONObject json = new JSONObject(jsonStr);
            return new ErrorInfo.Builder()
                    .setUrl(json.optString("url"))
                    .setApiPath(json.optString("apiPath"))
                    .setErrorType(json.optString("errorType"))
                    .setErrorCode(json.optString("errorCode"))
                    .setErrorMessage(json.optString("errorMessage"))
                    .setExceptionClass(json.optString("exceptionClass"))
                    .setTimestamp(json.optLong("timestamp"))
                    .setRetryCount(json.optInt("retryCount"))
                    .build();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getApiPath() {
        return apiPath;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getErrorType() {
        return errorType;
    }

    public String getExceptionClass() {
        return exceptionClass;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getUrl() {
        return url;
    }

    /**
     * The only mutation after build(). It is a plain increment with no locking.
     */
    public void incrementRetryCount() {
        this.retryCount++;
    }


}
