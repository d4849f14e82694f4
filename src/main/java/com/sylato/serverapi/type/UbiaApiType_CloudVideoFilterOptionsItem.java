/*
 * Filter options for one entry: a uid, a device_uid and a list of animal_items strings.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;
import java.util.List;

public class UbiaApiType_CloudVideoFilterOptionsItem implements Serializable {
    public List<String> animal_items;
    public String device_uid;
    public String uid;
}
