package com.sylato.serverapi;

import cn.sylato.UbiaApplication;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.http.intercepter.ApiErrorInterceptor;
import com.http.intercepter.AuthInterceptor;
import com.http.intercepter.HttpLoggingInterceptor;
import com.sylato.serverapi.type.BaseResponse;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * What every cloud API call shares: the base address, the signed-in user's token and uuid, the
 * region code, and one POST of a JSON request to {base}/api/{name} whose JSON reply is a
 * BaseResponse of the call's data type.
 */
public class ApiServiceBase {
    public static final Companion Companion = new Companion();

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static volatile String globalBaseApi;
    private static volatile String regionCode;

    private final Gson gson = new Gson();
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(new HttpLoggingInterceptor())
            .addInterceptor(new ApiErrorInterceptor())
            .addInterceptor(new AuthInterceptor(UbiaApplication.context))
            .build();
    private volatile String token;
    private volatile String userUuid;

    public static final class Companion {
        private Companion() {
        }

        /**
         * The address set last, else the configured one (system property "cloud.server.url" or
         * environment variable CLOUD_SERVER_URL), else null.
         */
        public String getGlobalBaseApi() {
            return globalBaseApi != null ? globalBaseApi : configuredBaseApi();
        }

        public void setGlobalBaseApi(String baseApi) {
            globalBaseApi = baseApi;
        }

        public String getRegionCode() {
            return regionCode;
        }

        public void setRegionCode(String code) {
            regionCode = code;
        }
    }

    /** The configured server address, or null when none is set. */
    public static String configuredBaseApi() {
        String url = System.getProperty("cloud.server.url");
        if (url == null || url.isEmpty()) {
            url = System.getenv("CLOUD_SERVER_URL");
        }
        return url == null || url.isEmpty() ? null : url;
    }

    /**
     * Every later call carries this token and user uuid.
     */
    public void updateApiContextLoginInfo(String token, String userUuid) {
        this.token = token;
        this.userUuid = userUuid;
    }

    public String getToken() {
        return token;
    }

    public String getUserUuid() {
        return userUuid;
    }

    /**
     * A call whose reply carries data the caller does not read.
     */
    protected Observable<BaseResponse<Object>> postPlain(String name, Object request) {
        return post(name, request, TypeToken.getParameterized(BaseResponse.class, Object.class).getType());
    }

    /**
     * A call whose reply is the given BaseResponse subclass (a ...ReplyData with its Data).
     */
    protected <R extends BaseResponse<?>> Observable<R> post(String name, Object request, Class<R> replyClass) {
        return post(name, request, (Type) replyClass);
    }

    private <R> Observable<R> post(String name, Object request, Type type) {
        return Observable.fromCallable(() -> {
            String base = Companion.getGlobalBaseApi();
            if (base == null || base.isEmpty()) {
                throw new LibraryException(name, new IOException("no cloud server address is set"));
            }
            String url = base.replaceAll("/+$", "") + "/api/" + name;
            Request.Builder builder = new Request.Builder()
                    .url(url)
                    .post(RequestBody.create(JSON, gson.toJson(request == null ? new Object() : request)));
            if (token != null) {
                builder.header("UserToken", token);
            }
            if (userUuid != null) {
                builder.header("X-User-Uuid", userUuid);
            }
            if (regionCode != null) {
                builder.header("X-Region-Code", regionCode);
            }
            String body;
            try (Response response = client.newCall(builder.build()).execute()) {
                ResponseBody responseBody = response.body();
                body = responseBody == null ? "" : responseBody.string();
                if (!response.isSuccessful()) {
                    throw new HttpException(url, response.code(), response.message());
                }
            } catch (IOException e) {
                throw new LibraryException(url, e);
            }
            try {
                R reply = gson.fromJson(body, type);
                if (reply == null) {
                    throw new BodyParseException(url, body);
                }
                return reply;
            } catch (JsonParseException e) {
                throw new BodyParseException(url, body);
            }
        });
    }
}
