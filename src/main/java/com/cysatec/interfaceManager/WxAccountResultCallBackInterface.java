package com.cysatec.interfaceManager;

/**
 * Gets the code WeChat sign-in hands back for binding an account.
 */
public interface WxAccountResultCallBackInterface {
    void wxBindResultCallback(String code);
}
