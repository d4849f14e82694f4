package com.cysatec.interfaceManager;

/**
 * Asked to reload the device list.
 */
public interface RefreshListCallBackInterface {
    void OnRefreshListCallback();
}
