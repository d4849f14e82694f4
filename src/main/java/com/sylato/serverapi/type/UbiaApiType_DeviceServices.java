/*
 * Holds four UbiaApiType_CloudService records, one per named service field, each null when unset.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_DeviceServices implements Serializable {
    public UbiaApiType_CloudService AnimalDetection;
    public UbiaApiType_CloudService BirdDetection;
    public UbiaApiType_CloudService CloudV2;
    public UbiaApiType_CloudService Ucloud;
}
