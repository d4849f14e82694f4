/*
 * Records failed HTTP calls passing through OkHttp. A non-2xx response, or an IOException raised
 * while proceeding, becomes an ErrorInfo tagged "apifail" and is saved on a background thread.
 * When a call succeeds and the user manager reports saved errors, an upload event is posted on the
 * EventBus instead. The response or exception always passes on to the caller unchanged.
 */
package com.http.intercepter;

import android.net.Uri;
import android.util.Log;

import cn.sylato.UbiaApplication;
import cn.sylato.manager.UserManager;
import cn.sylato.mv.data.busevent.DoErrorDataUploadEvent;

import com.cysatec.manager.ErrorInfoManager;
import com.http.NewApiHttpClient;
import com.http.bean.ErrorInfo;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class ApiErrorInterceptor implements Interceptor {
    private static final String TAG = "ApiErrorInterceptor";
    /**
     * One worker thread shared by every instance, so saves run one at a time in the order they
     * were submitted and never block the network thread.
     */
    private static final ExecutorService LOG_EXECUTOR = Executors.newSingleThreadExecutor();


    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String fullQueryUrl = request.url().toString();
        String apiPath = extractApiPath(fullQueryUrl);

        try {
            // 执行请求
            Response response = chain.proceed(request);
            // isSuccessful covers status codes 200 to 299; a 404 or 500, for example, goes to
            // handleHttpError.
            if (!response.isSuccessful()) {
                // 处理 HTTP 错误
                handleHttpError(fullQueryUrl, apiPath, response.code(), response.message());
            } else if (UserManager.getInstance().isHasSaveApiError()) {
                // 网络请求成功，检查是否有待上传的日志
                submitLogsInBackground();
            }

            return response;
        } catch (IOException e) {
            // 处理网络异常
            handleNetworkError(fullQueryUrl, apiPath, e);
            // Rethrown after being recorded so the caller still sees the original network failure.
            throw e;
        }
    }

    private String extractApiPath(String fullQueryUrl) {
        try {
            return Uri.parse(fullQueryUrl).getPath();
        } catch (Exception e) {
            return fullQueryUrl;
        }
    }

    /**
     * The HTTP status becomes the error code as text, and the status line's reason phrase becomes
     * the message.
     */
    private void handleHttpError(String url, String apiPath, int code, String message) {
        Log.e(TAG, "HTTP Error " + " URL: " + url + "  API Path: " + apiPath +
                "  Status Code: " + code + "  Message: " + message);


        // 保存错误信息
        saveErrorInfo(new ErrorInfo.Builder()
                .setUrl(url)
                .setApiPath(apiPath)
                .setErrorType("apifail")
                .setErrorCode(String.valueOf(code))
                .setErrorMessage(message)
                .setTimestamp(System.currentTimeMillis())
                .build());
    }


    private void handleNetworkError(String url, String apiPath, IOException e) {
        if (e == null) {
            return;
        }

        Log.e(TAG, "apifail Error URL: " + url +
                ",API Path: " + apiPath +
                ",Exception: " + e.getClass().getSimpleName() +
                ",  Message: " + e.getMessage());

        saveErrorInfo(new ErrorInfo.Builder()
                .setUrl(url)
                .setApiPath(apiPath)
                .setErrorType("apifail")
                .setErrorCode("io_error")
                .setErrorMessage(e.getMessage() != null ? e.getMessage() : "Unknown apifail error")
                .setExceptionClass(e.getClass().getName())
                .setTimestamp(System.currentTimeMillis())
                .build());
    }

    private void saveErrorInfo(ErrorInfo error) {
        LOG_EXECUTOR.execute(() -> {
            // Uses the HTTP client's shared manager when it exists; otherwise a new manager built
            // on the application context handles this single save.
            ErrorInfoManager errorInfoManager = NewApiHttpClient.getInstance().errorInfoManager;
            if (errorInfoManager == null) {
                errorInfoManager = new ErrorInfoManager(UbiaApplication.getInstance());
            }

            errorInfoManager.saveError(error);
        });

    }


    /**
     * 在後台執行日誌上傳
     */
    private void submitLogsInBackground() {
        // Only posts the event; the upload itself is done by whatever subscribes to
        // DoErrorDataUploadEvent.
        EventBus.getDefault().post(new DoErrorDataUploadEvent());
    }


}
