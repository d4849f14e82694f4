package com.http;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import com.sylato.serverapi.ApiErrException;

import java.lang.reflect.Type;

import cn.sylato.bean.result.ResultBase;

import org.apache.http.Header;

/**
 * A reply handler that reads the server's {"code", "msg", "data"} envelope into a ResultBase whose
 * data is of the given class. Code 0 goes to onSuccess; any other code, an HTTP error or a body
 * that is not that envelope goes to onFailure with the reason.
 */
public class GsonHttpResponseHandler<T> extends TextHttpResponseHandler {
    private final Type resultType;

    public GsonHttpResponseHandler() {
        this(null);
    }

    public GsonHttpResponseHandler(Class<T> dataClass) {
        resultType = TypeToken.getParameterized(ResultBase.class, dataClass == null ? Object.class : dataClass).getType();
    }

    ResultBase<T> parse(String body) {
        return new Gson().fromJson(body, resultType);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        ResultBase<T> result;
        try {
            result = parse(responseString);
        } catch (JsonParseException e) {
            onFailure(responseString, e);
            return;
        }
        if (result == null) {
            onFailure(responseString, null);
        } else if (result.getCode() != 0) {
            onFailure(result.getMsg(), new ApiErrException((long) result.getCode(), result.getMsg(), null));
        } else {
            onSuccess(statusCode, result);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        onFailure(responseString != null ? responseString : String.valueOf(statusCode), throwable);
    }

    public void onSuccess(int statusCode, ResultBase<T> result) {
    }

    public void onFailure(String message, Throwable throwable) {
    }
}
