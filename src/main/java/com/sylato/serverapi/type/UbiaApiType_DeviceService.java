/*
 * Pairs a uid with its UbiaApiType_DeviceServices set.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_DeviceService implements Serializable {
    public UbiaApiType_DeviceServices services;
    public String uid;
}
