/*
 * Holds at most one listener for sign-in codes and forwards each code to it. A later setCallback
 * replaces the earlier listener.
 */
package com.cysatec.interfaceManager;

/**
 * Holds the screen waiting for a WeChat sign-in code.
 */
public class WxAccountResultCallbackInterface_Manager {
    private static final WxAccountResultCallbackInterface_Manager instance = new WxAccountResultCallbackInterface_Manager();
    private WxAccountResultCallBackInterface callback;

    public static WxAccountResultCallbackInterface_Manager getInstance() {
        return instance;
    }

    public void setCallback(WxAccountResultCallBackInterface callback) {
        this.callback = callback;
    }

    public void wxBindResultCallback(String code) {
        // The field is read once, so the null check and the call use the same listener. With none
        // set, the code is dropped.
        WxAccountResultCallBackInterface current = callback;
        if (current != null) {
            current.wxBindResultCallback(code);
        }
    }
}
