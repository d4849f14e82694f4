package com.sylato.serverapi.type;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * The envelope of every cloud API reply: {"code": 0, "msg": "...", "data": {...}}. Code 0 means
 * success; any other code is the server's refusal and msg says why.
 */
public class BaseResponse<T> implements Serializable {
    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getMessage() {
        return msg;
    }

    public T getData() {
        return data;
    }

    /**
     * The reply as JSON, as it came from the server.
     */
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
