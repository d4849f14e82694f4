/*
 * Request listing PTZ snaps to delete, with a del_and_sort flag that is false unless set.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;
import java.util.List;

public class UbiaApiType_DelPtzSnapRequest implements Serializable {
    public boolean del_and_sort;
    public List<UbiaApiType_DelPtzSnapRequestItem> items;
}
