package com.http;

import android.content.Context;

import com.loopj.android.http.ResponseHandlerInterface;

/**
 * Asks the cloud to sign an order for a payment provider (Alipay, WeChat Pay). The replacement
 * server has no payment provider, so it refuses: nothing can be bought and services stay unpaid.
 */
public class PayHttpClient {
    private static final PayHttpClient INSTANCE = new PayHttpClient();

    public static PayHttpClient getInstance() {
        return INSTANCE;
    }

    public void signOrder(Context context, ResponseHandlerInterface handler, Object paySign) {
        NewApiHttpClient.getInstance().postCall("signOrder", paySign, handler);
    }

    public void signWxOrder(Context context, ResponseHandlerInterface handler, Object paySign) {
        NewApiHttpClient.getInstance().postCall("signWxOrder", paySign, handler);
    }
}
