/*
 * Request carrying an ordered list of device uids in uids_sorting.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;
import java.util.List;

public class UbiaApiType_DeviceListSortingRequest implements Serializable {
    public List<String> uids_sorting;
}
