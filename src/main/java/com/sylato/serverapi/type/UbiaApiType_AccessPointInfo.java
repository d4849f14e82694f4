/*
 * Holds an ssid and a password, and Gson maps each field to the JSON key of the same name.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_AccessPointInfo implements Serializable {
    public String password;
    public String ssid;
}
