/*
 * Request wrapping a list of PTZ snap confirm items, which is null until set.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;
import java.util.List;

public class UbiaApiType_ConfirmPtzSnapRequest implements Serializable {
    public List<UbiaApiType_ConfirmPtzSnapRequestItem> items;
}
