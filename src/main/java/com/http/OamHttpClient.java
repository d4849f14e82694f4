package com.http;

import android.content.Context;

import com.loopj.android.http.ResponseHandlerInterface;

/**
 * Reports to the cloud's operations side: that a push message arrived, and how a newly added
 * device is bound.
 */
public class OamHttpClient {
    private static final OamHttpClient INSTANCE = new OamHttpClient();

    public static OamHttpClient getInstance() {
        return INSTANCE;
    }

    public void pushAck(Context context, Object ackBean, ResponseHandlerInterface handler) {
        NewApiHttpClient.getInstance().postCall("pushAck", ackBean, handler);
    }

    public void bindInfo(Context context, Object bindInfoBean, ResponseHandlerInterface handler) {
        NewApiHttpClient.getInstance().postCall("bindInfo", bindInfoBean, handler);
    }
}
