/*
 * Persists up to five recent API errors as a JSON list in SharedPreferences, plus a flag that
 * records that errors were saved, which is also passed to UserManager. saveError reads the whole
 * list, ignores a new error whose apiPath matches a stored one within 2 seconds, drops the oldest
 * entry when full and writes the list back. The delete methods likewise read, modify and rewrite
 * the full list. convertToApiException rebuilds an ApiException subtype from a stored entry's
 * type, code and exception class name.
 */
package com.cysatec.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.sylato.manager.UserManager;

import com.blankj.utilcode.util.LogUtils;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.http.bean.ErrorInfo;
import com.sylato.serverapi.ApiErrException;
import com.sylato.serverapi.ApiException;
import com.sylato.serverapi.BodyParseException;
import com.sylato.serverapi.HttpException;
import com.sylato.serverapi.LibraryException;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ErrorInfoManager {
    private static final String PREFS_NAME = "api_errors_cache";
    private static final String KEY_ERRORS_LIST = "errors_list";
    private static final String KEY_HAS_SAVE_ERROR = "has_save_error";
    private static final int MAX_ERRORS = 5;

    private Gson gson;
    private Context context;

    public ErrorInfoManager(Context context) {
        // Keeping the application context means this object holds no reference to a shorter-lived
        // context such as an Activity.
        this.context = context.getApplicationContext();
        this.gson = new Gson();
    }

    /**
     * 保存错误信息
     * @param errorInfo 错误信息
     */
    public void saveError(ErrorInfo errorInfo) {
        if (errorInfo == null) {
            return;
        }

        List<ErrorInfo> errorList = getAllErrors();

        // 检查是否存在相同的apiPath（在2秒内）
        boolean isDuplicate = false;

        for (ErrorInfo existingError : errorList) {
            if (existingError.getApiPath().equals(errorInfo.getApiPath())) {
                // 计算时间差
                long timeDiff = Math.abs(existingError.getTimestamp() - errorInfo.getTimestamp());

                if (timeDiff < 2000) {
                    isDuplicate = true;
                    break;
                }
            }
        }

        // 如果不是重复项，则添加到列表
        if (!isDuplicate) {
            // 如果已经有5条记录，删除最老的一条（第一条）
            if (errorList.size() >= MAX_ERRORS) {
                // Index 0 is the oldest because saveError only appends; with 5 stored, a sixth
                // save leaves 5.
                errorList.remove(0);
            }

            // 添加新的错误信息到末尾
            errorList.add(errorInfo);
            // saveErrors uses apply(), which updates the in-memory preferences at once and writes
            // to disk in the background, so a following getAllErrors sees the new list.
            saveErrors(errorList);
            LogUtils.iTag("ErrorInfoManager","saveError Upload count="+errorInfo.getApiPath());
            // 保存标志位
            if (!isHasSaveApiError()) {
                setHasSaveApiError(true);
            }
        }
    }

    /**
     * 将错误信息转换为ApiException
     * @param errorInfo 错误信息
     * @return ApiException实例
     */
    public static ApiException convertToApiException(ErrorInfo errorInfo) {
        String url = errorInfo.getUrl();
        String errorType = errorInfo.getErrorType();
        String errorCode = errorInfo.getErrorCode();
        String errorMessage = errorInfo.getErrorMessage();
        String exceptionClass = errorInfo.getExceptionClass();

        if ("apifail".equals(errorType)) {
            // ApiErrException
            Long errCode = null;
            // An empty, "UNKNOWN" or non-numeric code leaves errCode null; for example "1002"
            // becomes 1002L.
            if (errorCode != null && !errorCode.isEmpty() && !"UNKNOWN".equals(errorCode)) {
                try {
                    errCode = Long.parseLong(errorCode);
                } catch (NumberFormatException e) {
                }
            }
            return new ApiErrException(errCode, errorMessage, url);

        } else if (exceptionClass.contains("HttpException") || "HTTP".equals(errorType)) {
            // HttpException
            int statusCode = 500;
            if (errorCode != null && !errorCode.isEmpty()) {
                try {
                    statusCode = Integer.parseInt(errorCode);
                } catch (NumberFormatException e) {
                    statusCode = 500;
                }
            }
            return new HttpException(url, statusCode, errorMessage);

        } else if (exceptionClass.contains("LibraryException") || "NETWORK".equals(errorType)) {
            // LibraryException
            IOException cause = new IOException(errorMessage);
            return new LibraryException(url, cause);

        } else if (exceptionClass.contains("BodyParseException") || "PARSE".equals(errorType)) {
            // BodyParseException
            String body = errorMessage != null ? errorMessage : "Parse error";
            return new BodyParseException(url, body);

        } else {
            // 默认使用ApiErrException
            return new ApiErrException(null, errorMessage != null ? errorMessage : "Unknown error", url);
        }
    }

    /**
     * 获取所有保存的错误信息
     * @return 错误信息列表
     */
    public List<ErrorInfo> getAllErrors() {
        // Never returns null: a missing key reads as "", and both that and malformed JSON give an
        // empty list.
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String json = prefs.getString(KEY_ERRORS_LIST, "");

        if (TextUtils.isEmpty(json)) {
            return new ArrayList<>();
        }

        try {
            // The anonymous subclass captures the full List<ErrorInfo> type, so Gson builds
            // ErrorInfo objects rather than generic maps.
            Type listType = new TypeToken<List<ErrorInfo>>(){}.getType();
            List<ErrorInfo> list = gson.fromJson(json, listType);
            return list != null ? list : new ArrayList<>();
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * 清空所有错误信息
     */
    public void clearAllErrors() {
        try {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            prefs.edit().remove(KEY_ERRORS_LIST).apply();
            setHasSaveApiError(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除指定的错误信息
     * @param errorInfo 要删除的错误信息
     */
    public void deleteError(ErrorInfo errorInfo) {
        // Matching uses ErrorInfo.equals against entries parsed anew from JSON, not the caller's
        // own objects; unlike deleteAllErrors, this leaves the saved flag unchanged.
        try {
            List<ErrorInfo> errorList = getAllErrors();
            errorList.remove(errorInfo);
            saveErrors(errorList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 批量删除错误信息
     * @param errorInfos 要删除的错误信息列表
     */
    public void deleteAllErrors(List<ErrorInfo> errorInfos) {
        try {
            List<ErrorInfo> errorList = getAllErrors();
            // Removes every stored entry equal to any entry in errorInfos; a null argument throws,
            // is caught, and leaves storage unchanged.
            errorList.removeAll(errorInfos);
            saveErrors(errorList);
            // The flag is cleared only when no entries remain.
            setHasSaveApiError(!errorList.isEmpty());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存错误列表到SharedPreferences
     * @param errorList 错误列表
     */
    private void saveErrors(List<ErrorInfo> errorList) {
        // A failure is only printed, so the caller cannot tell that the list was not stored.
        try {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            String json = gson.toJson(errorList);
            prefs.edit().putString(KEY_ERRORS_LIST, json).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断是否保存过错误信息
     * @return true表示保存过，false表示未保存过
     */
    public boolean isHasSaveApiError() {
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            return sharedPreferences.getBoolean(KEY_HAS_SAVE_ERROR, false);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 设置是否保存过错误信息
     * @param hasSaveApiError 是否保存过
     */
    public void setHasSaveApiError(boolean hasSaveApiError) {
        // UserManager is updated before the preferences, and unlike the other methods this one has
        // no try block, so an exception reaches the caller: clearAllErrors and deleteAllErrors
        // catch it, but saveError does not.
        UserManager.getInstance().setHasSaveApiError(hasSaveApiError);
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        prefs.edit().putBoolean(KEY_HAS_SAVE_ERROR, hasSaveApiError).apply();
    }

    /**
     * 获取错误信息数量
     * @return 错误信息数量
     */
    public int getErrorCount() {
        // Parses the full stored JSON on every call.
        return getAllErrors().size();
    }
}
