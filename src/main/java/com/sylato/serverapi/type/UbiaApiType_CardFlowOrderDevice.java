/*
 * Pairs a device_id with a standard_package_id, both strings.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_CardFlowOrderDevice implements Serializable {
    public String device_id;
    public String standard_package_id;
}
