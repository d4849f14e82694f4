package com.cysatec.interfaceManager;

/**
 * Told how a WeChat payment ended: completed, or a result code (0 paid, -1 failed).
 */
public interface PayResultCallbackInterface {
    void payCompleteCallback();

    void payResultCallback(int result);
}
