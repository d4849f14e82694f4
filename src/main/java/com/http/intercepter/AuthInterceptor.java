/*
 * Checks successful responses for a small JSON body whose "code" field is 10004, which is treated
 * as an expired token. When one is found, a login-timeout dialog is shown on the current activity,
 * or a TokenTimeOutEvent is posted if no live activity exists. The body is only peeked, so the
 * response goes back to the caller unread.
 */
package com.http.intercepter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import cn.sylato.UbiaApplication;
import cn.sylato.mv.data.busevent.TokenTimeOutEvent;

import com.cysatec.widget.DialogUtil;
import com.blankj.utilcode.util.LogUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

/**
 * token认证拦截器
 */
public class AuthInterceptor implements Interceptor {

    private Context context;
    /**
     * The byte cap for both the Content-Length check and the peek.
     */
    private final long MAX_LENGHT = 1024;  // 限制最大讀取長度為1KB


    public AuthInterceptor(Context context) {
        // Keeps the application context so the interceptor never holds on to an Activity.
        this.context = context.getApplicationContext();
    }

    private void showTimeOutDialog() {
        Activity activity = UbiaApplication.getCurrentActivity();
        // 检查 Activity 是否有效
        if (activity != null
                && !activity.isFinishing()
                && !activity.isDestroyed()) {
            DialogUtil.getInstance().showLoginTimeoutDialog(activity);
        } else {
            Log.d("UbiaApplication", "showTimeOutDialog failed ,start  TokenTimeOutEvent ");

            EventBus.getDefault().post(new TokenTimeOutEvent());
        }

    }


    @Override
    public Response intercept(Chain chain) throws IOException {
        //判断是不是需要重新登录的接口
        Response originalResponse = chain.proceed(chain.request());
        //拦截response
        if (originalResponse.isSuccessful()) {
            try {
                if (originalResponse.body() == null) {
                    return originalResponse;
                }
                // 检查 Content-Length
                long contentLength = originalResponse.body().contentLength();
                // A length of -1 means the server sent no Content-Length. A declared 5000-byte
                // body is skipped, while an 800-byte body is read.
                if (contentLength == -1 || contentLength < MAX_LENGHT) {
                    // 只在长度未知或小于限制时读取
                    String body = originalResponse.peekBody(MAX_LENGHT).string();
                    JsonElement jsonElement = JsonParser.parseString(body);
                    if (jsonElement.isJsonObject()) {
                        JsonObject jsonObject = jsonElement.getAsJsonObject();
                        if (jsonObject.has("code")) {
                            // getAsInt throws if "code" is not numeric, which lands in the empty
                            // catch.
                            int code = jsonObject.get("code").getAsInt();
                            if (code == 10004) {
                                LogUtils.eTag("AuthInterceptor","intercept token过期 response.code() :" +  originalResponse.code());

                                showTimeOutDialog();
                            }
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }
        return originalResponse;
    }


}
